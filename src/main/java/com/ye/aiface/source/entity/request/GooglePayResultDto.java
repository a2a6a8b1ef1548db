package com.ye.aiface.source.entity.request;

/**
 * A consumed Google Play purchase reported to the server for the order paymentCode. productId is
 * the purchased sku.
 */
public class GooglePayResultDto {

    /**
     * Values are stored as given.
     */
    public GooglePayResultDto(int customerId, String orderId, String packageName, String paymentCode,
                              String productId, String purchaseToken, String uuid) {
        this.customerId = customerId;
        this.orderId = orderId;
        this.packageName = packageName;
        this.paymentCode = paymentCode;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.uuid = uuid;
    }

    private int customerId;

    /**
     * Google's order id of the purchase.
     */
    private String orderId;

    private String packageName;

    private String paymentCode;

    private String productId;

    private String purchaseToken;

    private String uuid;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
