package com.ye.aiface.source.entity.response;

/**
 * A newly created report. status is a FaceReportStatusEnum name; faceRect is text such as
 * "[10,20,110,140]" and, like faceUrl, is null until a photo is uploaded.
 */
public class ForecastInfo {

    private int id;

    private String status;

    private String faceRect;

    private String faceUrl;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getFaceRect() {
        return faceRect;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
