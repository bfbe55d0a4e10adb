/*
 * Holds one entry of the resource config's file list, a relative path with its expected MD5 hash.
 */
package app.altevo.vltk1m.install.main;

public class FileInfo {

    private String path;
    private String md5;

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }
}
