/*
 * Gson target for the version answer: the body's data object is mapped onto DataBean by field
 * name, and every field stays a String, so callers parse or compare version numbers themselves.
 */
package com.norvelio.citytag.bean;

/**
 * Answer of /O/Ver: the app's and the firmware's newest versions.
 */
public class VersionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * App notes come in three variants and the firmware in one; any key missing from the JSON
     * leaves its field null.
     */
    public static class DataBean {
        private String appver;
        private String path;
        private String flag;
        private String appnote;
        private String appnote_tc;
        private String appnote_en;
        private String fwver;
        private String fwpath;
        private String fwnote;

        public String getAppver() {
            return appver;
        }

        public String getPath() {
            return path;
        }

        public String getFlag() {
            return flag;
        }

        public String getAppnote() {
            return appnote;
        }

        public String getAppnote_tc() {
            return appnote_tc;
        }

        public String getAppnote_en() {
            return appnote_en;
        }

        public String getFwver() {
            return fwver;
        }

        public String getFwpath() {
            return fwpath;
        }

        public String getFwnote() {
            return fwnote;
        }
    }
}
