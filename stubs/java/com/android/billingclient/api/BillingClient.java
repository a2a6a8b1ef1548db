/*
 * Stand-in for Google Play Billing 2.x/3.x (Maven Central serves only 4.x and later, which lack
 * Purchase.getSku and ConsumeParams.setDeveloperPayload). There is no Play Store here: nothing is
 * ever paid unless a test supplies a purchase (see setNextBillingFlowResult).
 * The connection sets up OK, every requested sku has details (built from the request), and a
 * billing flow ends as if the user cancelled it. Answers arrive on the main thread, as the
 * library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    private static int nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> nextFlowPurchases;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /** Tokens of purchases delivered by this client and not consumed yet. */
    private final Set<String> ownedTokens = new HashSet<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test-only (the app never calls it): the next launchBillingFlow, in any client, answers the
     * PurchasesUpdatedListener with this response code and these purchases instead of
     * USER_CANCELED and no purchase. One use; afterwards flows are cancelled again.
     */
    public static synchronized void setNextBillingFlowResult(int responseCode, List<Purchase> purchases) {
        nextFlowResponseCode = responseCode;
        nextFlowPurchases = purchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult billingResult;
        final List<SkuDetails> details = new ArrayList<>();
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            for (String sku : params.getSkusList()) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, billingResult.getResponseCode() == BillingResponseCode.OK ? details : null);
            }
        });
    }

    /**
     * Returns OK once the flow is shown; its outcome goes to the PurchasesUpdatedListener: the
     * user cancels, unless a test set another outcome with setNextBillingFlowResult.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult refused = null;
        if (!ready) {
            refused = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else if (params.getSkuDetails() == null) {
            refused = result(BillingResponseCode.DEVELOPER_ERROR, "SKU details can't be null");
        }
        if (refused != null) {
            deliverPurchases(refused, null);
            return refused;
        }
        int code;
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            code = nextFlowResponseCode;
            purchases = nextFlowPurchases;
            nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
            nextFlowPurchases = null;
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                ownedTokens.add(purchase.getPurchaseToken());
            }
        }
        deliverPurchases(result(code, code == BillingResponseCode.USER_CANCELED ? "User canceled" : ""), purchases);
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes a purchase this client delivered; any other token is not owned. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else if (ownedTokens.remove(params.getPurchaseToken())) {
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(billingResult, params.getPurchaseToken());
            }
        });
    }

    private void deliverPurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
