package com.ye.aiface.source.entity.response.order;

import java.io.Serializable;

/**
 * A created order. It travels to PayActivity as a Serializable extra.
 */
public class OrderInfo implements Serializable {

    private String paymentCode;

    /**
     * A float like OrderDetailInfo.requestAmount, so 0.1 is inexact.
     */
    private float requestAmount;

    /**
     * WAIT_PAY, PROCESSING, SUCCESS, FAILED or UNKNOWN, compared as text.
     */
    private String status;

    /**
     * The Google Play product bought for this order.
     */
    private String googleProductId;

    public String getPaymentCode() {
        return paymentCode;
    }

    public float getRequestAmount() {
        return requestAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }
}
