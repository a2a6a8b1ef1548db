/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see BillingClient.setNextBillingFlowResult).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {

        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
