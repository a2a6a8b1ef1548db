/*
 * Holds the details of one order from a response: creation and payment times, transaction and
 * payment codes, requested amount, status, pay method and trade info. No constructor sets the
 * fields, so each stays at 0, 0.0f or null until set, and only getters and setters touch them.
 */
package com.ye.aiface.source.entity.response.order;

public class OrderDetailInfo {


    /**
     * Times are long, so millisecond-scale values fit; payTime keeps 0 when no payment time was
     * set.
     */
    private long createTime;

    private String outTransactionNo;

    private String paymentCode;

    private float requestAmount;

    /**
     * status and payMethod are plain strings with no set of values defined here.
     */
    private String status;

    private String payMethod;

    private long payTime;

    private String tradeInfo;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getOutTransactionNo() {
        return outTransactionNo;
    }

    public void setOutTransactionNo(String outTransactionNo) {
        this.outTransactionNo = outTransactionNo;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public float getRequestAmount() {
        return requestAmount;
    }

    public void setRequestAmount(float requestAmount) {
        this.requestAmount = requestAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(String tradeInfo) {
        this.tradeInfo = tradeInfo;
    }
}
