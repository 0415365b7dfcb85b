/*
 * The private fields have getters but no setters, so only reflective JSON parsing such as Gson
 * fills them; code and msg come from DefaultBean.
 */
package com.nortania.calander.bean;

/** The latest release of the app, as upgradeByAppName answers it. */
public class UpdateBean extends DefaultBean {
    private DataBean data;

    /**
     * Null when the parsed JSON has no data member.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String createTime;
        private String downloadLink;

        public String getVersion() {
            return version;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }
}
