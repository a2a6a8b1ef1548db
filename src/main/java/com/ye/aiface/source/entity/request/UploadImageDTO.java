/*
 * Carries a forecast id, a photo in the photoBase64 string and a uuid for an image upload. Values
 * are stored exactly as passed to the constructor or setters; no encoding, size check or null
 * check happens here.
 */
package com.ye.aiface.source.entity.request;

public class UploadImageDTO {



    public UploadImageDTO(int forecastId, String photoBase64, String uuid) {
        this.forecastId = forecastId;
        this.photoBase64 = photoBase64;
        this.uuid = uuid;
    }


    private int forecastId;

    private String photoBase64;

    private String uuid;

    public int getForecastId() {
        return forecastId;
    }

    public void setForecastId(int forecastId) {
        this.forecastId = forecastId;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
