package com.ye.aiface.source.entity.response.version;

/**
 * Newest published version of the app. APPUpdateUtil offers the update when versionCode is above
 * the installed one.
 */
public class AppVersionInfo {

    private int versionCode;

    private String versionName;

    /**
     * Release notes shown in the update dialog.
     */
    private String content;

    private String appDownloadUrl;

    /**
     * A forced update shows a dialog that cannot be dismissed.
     */
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
