/*
 * Holds the latest-version answer in public fields filled from JSON. versionCode is an int, so it
 * can be compared directly with the installed code, and download nests the APK address one level
 * deeper.
 */
package com.teldeto.tianyi.bean;

/**
 * The latest app version; force 1 makes the update mandatory, description is HTML.
 */
public class UpdateVersionResult extends Result {
    public ResultEntity result;

    public static class ResultEntity {
        public int versionCode;
        public String versionName;
        public int force;
        public String description;
        public DownloadEntity download;

        /**
         * release is the APK's URL.
         */
        public static class DownloadEntity {
            public String release;
        }
    }
}
