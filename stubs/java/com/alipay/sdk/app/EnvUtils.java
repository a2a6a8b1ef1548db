/*
 * Stand-in for the Alipay SDK (a payment service, not rebuilt here): the environment (online or
 * sandbox) that payments would go to. There is no Alipay here for it to choose, so nothing is kept.
 */
package com.alipay.sdk.app;

public final class EnvUtils {

    public enum EnvEnum {
        ONLINE
    }

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum envEnum) {
    }
}
