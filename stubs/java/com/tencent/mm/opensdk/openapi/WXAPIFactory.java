/*
 * Stand-in for the WeChat open SDK (its pay calls only), which Maven Central does not serve.
 * There is no WeChat app here: the IWXAPI it makes answers every pay request as WeChat would when
 * the user backs out (errCode -2, unpaid), unless a test set another answer with setNextPayResult.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    static int nextPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    static String nextPayErrStr;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }

    /**
     * Test-only (the app never calls it): the next pay request answers with this errCode / errStr
     * instead of -2 (user cancelled). One use; afterwards requests are cancelled again.
     */
    public static synchronized void setNextPayResult(int errCode, String errStr) {
        nextPayErrCode = errCode;
        nextPayErrStr = errStr;
    }
}
