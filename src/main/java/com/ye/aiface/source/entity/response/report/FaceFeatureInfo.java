package com.ye.aiface.source.entity.response.report;

import com.ye.aiface.source.entity.response.FaceFeaturePointInfo;

import java.io.Serializable;

/**
 * One analysed feature of a report (eyes, nose, wu xing, business detail ...). It travels to the
 * unlock screens as a Serializable extra.
 */
public class FaceFeatureInfo implements Serializable {

    private int id;

    private int forecastId;

    /**
     * A FaceFeatureEnum type, such as EYE or BUSINESS_DETAIL.
     */
    private String type;

    /**
     * ACTIVE (FaceFeatureStatusEnum) once unlocked, LOCKED or WAIT_PAY before.
     */
    private String status;

    private int score;

    private String summary;

    private String description;

    /**
     * JSON array of FaceFeaturePointInfo, kept as text and parsed with fastjson where drawn.
     */
    private String points;

    private FaceFeaturePointInfo centerPoint;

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

    public int getForecastId() {
        return forecastId;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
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

    public String getPoints() {
        return points;
    }

    public FaceFeaturePointInfo getCenterPoint() {
        return centerPoint;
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
