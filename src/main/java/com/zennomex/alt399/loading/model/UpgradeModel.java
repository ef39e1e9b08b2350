/*
 * Read-only holder for one upgrade record: product key, name, remark, current, minimum and newest
 * version, update text and download link. It has getters only, and nothing in the class assigns
 * the fields.
 */
package com.zennomex.alt399.loading.model;

public class UpgradeModel {

    private String pdtKey;
    private String pdtName;
    private String remark;
    private String pdtVersion;
    private String minVersion;
    private String newVersion;
    private String updateDesc;

    public String getUpdateDesc() {
        return updateDesc;
    }

    /**
     * Returns the download path field declared just below.
     */
    public String getDownLink() {
        return downLink;
    }

    /**
     * 文件的下载路径
     */
    private String downLink;

    public String getMinVersion() {
        return minVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getPdtKey() {
        return pdtKey;
    }

    public String getPdtName() {
        return pdtName;
    }

    public String getPdtVersion() {
        return pdtVersion;
    }

    public String getRemark() {
        return remark;
    }
}
