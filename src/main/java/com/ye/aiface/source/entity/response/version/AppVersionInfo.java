package com.ye.aiface.source.entity.response.version;

/**
 * Newest published version of the app. APPUpdateUtil offers the update when versionCode is above
 * 10, the versionCode in the manifest.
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

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
