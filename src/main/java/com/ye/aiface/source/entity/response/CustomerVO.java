/*
 * Holds one customer's profile as returned in a response: ids, unlock amounts, face, hand and
 * forecast statuses, contact details, avatar URL and nickname. It has no explicit constructor, so
 * every field starts at its Java default (0, 0.0f or null) until a setter or reflection fills it;
 * callers reading a missing value see those defaults rather than an error.
 */
package com.ye.aiface.source.entity.response;

public class CustomerVO {

    /**
     * Unlock amounts are floats and default to 0.0f, so an absent amount looks the same as a real
     * zero.
     */
    private float allUnlockAmount;

    /**
     * Stored as int, unlike the long times in OrderDetailInfo, so it cannot hold values above
     * 2147483647.
     */
    private int createTime;

    /**
     * Status fields are free-form strings; this class defines no allowed values and compares
     * nothing.
     */
    private String faceStatus;

    private float featureUnlockAmount;

    private float forecastUnlockAmount;

    private String handStatus;

    /**
     * id and uuid are independent fields; nothing here keeps them in step.
     */
    private int id;

    /**
     * Defaults to 0 when unset, which callers cannot tell apart from a real forecast id of 0.
     */
    private int latestForecastId;

    private String latestForecastStatus;

    private String mobile;

    private String status;

    private String uuid;
    /**
     * 头像对应的url
     */
    private String headIcon;

    /**
     * 用户的昵称
     */
    private String name;

    public float getAllUnlockAmount() {
        return allUnlockAmount;
    }

    public void setAllUnlockAmount(float allUnlockAmount) {
        this.allUnlockAmount = allUnlockAmount;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(String faceStatus) {
        this.faceStatus = faceStatus;
    }

    public float getFeatureUnlockAmount() {
        return featureUnlockAmount;
    }

    public void setFeatureUnlockAmount(float featureUnlockAmount) {
        this.featureUnlockAmount = featureUnlockAmount;
    }

    public float getForecastUnlockAmount() {
        return forecastUnlockAmount;
    }

    public void setForecastUnlockAmount(float forecastUnlockAmount) {
        this.forecastUnlockAmount = forecastUnlockAmount;
    }

    public String getHandStatus() {
        return handStatus;
    }

    public void setHandStatus(String handStatus) {
        this.handStatus = handStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLatestForecastId() {
        return latestForecastId;
    }

    public void setLatestForecastId(int latestForecastId) {
        this.latestForecastId = latestForecastId;
    }

    public String getLatestForecastStatus() {
        return latestForecastStatus;
    }

    public void setLatestForecastStatus(String latestForecastStatus) {
        this.latestForecastStatus = latestForecastStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
