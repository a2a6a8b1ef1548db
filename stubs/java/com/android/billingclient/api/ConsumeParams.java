/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see BillingClient.setNextBillingFlowResult).
 */
package com.android.billingclient.api;

public class ConsumeParams {

    private String purchaseToken;
    private String developerPayload;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {

        private String purchaseToken;
        private String developerPayload;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = purchaseToken;
            params.developerPayload = developerPayload;
            return params;
        }
    }
}
