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

    public String getStatus() {
        return status;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getFaceRect() {
        return faceRect;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getScore() {
        return score;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public List<FaceFeatureInfo> getFeatureList() {
        return featureList;
    }

    public double getUnlockAmount() {
        return unlockAmount;
    }

    public double getChargedAmount() {
        return chargedAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }
}
