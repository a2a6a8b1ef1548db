package com.ye.aiface.source.entity.response.report;

import java.util.List;

/**
 * A face report. List entries, the brief info and the full detail share this shape: the brief
 * leaves the texts out, the list also the feature list.
 */
public class FaceReportDetailInfo {

    private int id;

    /**
     * FaceReportStatusEnum name, such as WAIT_UPLOAD_PHOTO or DONE.
     */
    private String status;

    /**
     * Null until the owner's name is given.
     */
    private String ownerName;

    private String faceUrl;

    /**
     * Text such as "[10,20,110,140]": x, y, width, height.
     */
    private String faceRect;

    /**
     * Already formatted for display, e.g. "2024-01-31 12:00".
     */
    private String createTime;

    private int score;

    private String summary;

    private String description;

    private List<FaceFeatureInfo> featureList;

    private double unlockAmount;

    private double chargedAmount;

    private double discountAmount;

    /**
     * Epoch milliseconds; the discount counts only before this time.
     */
    private long activityEndTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(String faceRect) {
        this.faceRect = faceRect;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FaceFeatureInfo> getFeatureList() {
        return featureList;
    }

    public void setFeatureList(List<FaceFeatureInfo> featureList) {
        this.featureList = featureList;
    }

    public double getUnlockAmount() {
        return unlockAmount;
    }

    public void setUnlockAmount(double unlockAmount) {
        this.unlockAmount = unlockAmount;
    }

    public double getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(double chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }
}
