/*
 * Holds the four values sent when creating an order: a feature id, a forecast id, an order
 * category and a uuid. The constructor sets all four and each has a plain getter and setter, with
 * no checks, so null strings and zero ids pass through unchanged.
 */
package com.ye.aiface.source.entity.request;

public class CreateOrderBody {


    public CreateOrderBody(int featureId, int forecastId, String orderCategory, String uuid) {
        this.featureId = featureId;
        this.forecastId = forecastId;
        this.orderCategory = orderCategory;
        this.uuid = uuid;
    }


    private int featureId;

    private int forecastId;

    private String orderCategory;

    private String uuid;

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public int getForecastId() {
        return forecastId;
    }

    public void setForecastId(int forecastId) {
        this.forecastId = forecastId;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
