/*
 * Stand-in for the WeChat open SDK (its pay calls only): a payment service, not rebuilt here.
 * There is no WeChat app here: the IWXAPI it makes answers every pay request as WeChat would when
 * the user backs out (errCode -2, unpaid). Only a test hands the app's entry activity another
 * answer, by starting it with its own PayResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }
}
