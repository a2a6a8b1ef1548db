/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see BillingClient.setNextBillingFlowResult).
 * A purchase, kept as the store's JSON: orderId, packageName, productId, purchaseToken,
 * developerPayload, acknowledged (missing = false, a fresh purchase) and purchaseState (4 marks a
 * pending purchase, anything else a completed one).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final JSONObject json;

    /** The signature is not checked here. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** One of Purchase.PurchaseState. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
