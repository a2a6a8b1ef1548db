/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see BillingClient.setNextBillingFlowResult).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        /** Not kept: a flow here ends the same whatever its sku (see BillingClient.launchBillingFlow). */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
