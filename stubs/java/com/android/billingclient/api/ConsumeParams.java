/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see BillingClient.setNextBillingFlowResult).
 */
package com.android.billingclient.api;

public class ConsumeParams {

    private String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Nothing here reads the payload. */
        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
