/*
 * Stand-in for the WeChat open SDK (its pay calls only): a payment service, not rebuilt here.
 * A request from the app to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** One of the ConstantsAPI COMMAND_ types. */
    public abstract int getType();
}
