/*
 * Describes the expected resources: a game version kept as a string and a list of files with their
 * MD5 hashes. build() indexes that list into a path-to-MD5 map, and getMD5 reads only from that
 * map. So build() must run before getMD5, or the map is still null.
 */
package app.altevo.vltk1m.install.main;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceConfig {

    private String gameVersion;
    private List<FileInfo> fileInfoList;
    private Map<String, String> fileInfoMap;

    public void build() {
        fileInfoMap = new HashMap<>();
        // When two entries share a path, the later one's MD5 wins.
        for (int i = 0; i < fileInfoList.size(); i++)
            fileInfoMap.put(fileInfoList.get(i).getPath(), fileInfoList.get(i).getMd5());
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public int getGameVersion() {
        // A non-numeric version throws NumberFormatException; VersionChecker catches this and
        // finishes with status 2.
        return Integer.parseInt(gameVersion);
    }

    public String getMD5(String s) {
        // A path not in the config yields null, and the caller treats that as nothing to compare
        // against.
        if (fileInfoMap.containsKey(s))
            return fileInfoMap.get(s);
        return null;
    }
}
