/*
 * Holds a patch listing: a main version string, a numeric update version, a done flag and a map
 * from names to PatchFile entries. Each PatchFile carries a version, a size, a date and an MD5
 * value, all read and written through plain getters and setters. None of the setters validate
 * anything, so any value, including null, is stored as given.
 */
package app.altevo.vltk1m.install.main;

import java.util.Map;

public class PatchFileList {
    private String MainVersion;
    private int UpdateVersion;
    private boolean isDone;
    private Map<String, PatchFile> FileList;

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * PatchFileList.
     */
    public class PatchFile {
        private int ver;
        /**
         * Boxed, so it stays null when no size was given, and getnSize then returns null.
         */
        private Long nSize;
        private String date;
        private String MD5;

        public String getDate() {
            return date;
        }

        public String getMD5() {
            return MD5;
        }

        public int getVer() {
            return ver;
        }

        public Long getnSize() {
            return nSize;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMD5(String MD5) {
            this.MD5 = MD5;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public void setnSize(Long nSize) {
            this.nSize = nSize;
        }
    }

    public Map<String, PatchFile> getFileList() {
        return FileList;
    }

    public String getMainVersion() {
        return MainVersion;
    }

    public int getUpdateVersion() {
        return UpdateVersion;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setFileList(Map<String, PatchFile> fileList) {
        FileList = fileList;
    }

    public void setMainVersion(String mainVersion) {
        MainVersion = mainVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        UpdateVersion = updateVersion;
    }
}
