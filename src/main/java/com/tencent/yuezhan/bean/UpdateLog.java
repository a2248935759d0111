/*
 * Describes one released app version from an update check: its date, version code and name, a
 * relative download path and release notes. getFullDownloadUrl joins the path onto
 * DOWNLOAD_URL_HEADER, and getUpdateInfoText turns the "##" separators in updateInfo into line
 * breaks.
 */
package com.tencent.yuezhan.bean;

import java.io.Serializable;

public class UpdateLog implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String DOWNLOAD_URL_HEADER = "https://updates.example/yuezhan/share/";
    public static final String UPDATE_INFO_SPLIT = "##";
    private String date;// 发布日期
    private String downloadUrl;// app安装包下载地址
    private int forceUpdate;// 是否强制更新 1强制更新 0不强制
    private int latest;// 是否最新版本
    private String updateInfo;// 更新信息
    private String versionCode;// 版本号
    private String versionName;// 版本名称

    public String getDate() {
        return date;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getFullDownloadUrl() {
        // Plain string concatenation, so a null downloadUrl yields the header followed by "null".
        return DOWNLOAD_URL_HEADER + downloadUrl;
    }

    public int getLatest() {
        return latest;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUpdateInfoText() {
        // replaceAll treats its first argument as a regular expression; "##" contains no special
        // characters, so "Fix A##Fix B" becomes two lines. updateInfo must be non-null.
        return updateInfo.replaceAll(UPDATE_INFO_SPLIT, "\n");
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setLatest(int latest) {
        this.latest = latest;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
