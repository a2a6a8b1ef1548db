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
}
