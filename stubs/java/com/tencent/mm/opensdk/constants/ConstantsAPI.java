/*
 * Stand-in for the WeChat open SDK (its pay calls only): a payment service, not rebuilt here.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    /** The type of a pay request and of its response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
