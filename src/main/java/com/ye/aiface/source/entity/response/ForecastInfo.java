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

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(String faceRect) {
        this.faceRect = faceRect;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
