/*
 * Stand-in for the Alipay SDK, which Maven Central does not serve: the environment (online or
 * sandbox) that payments would go to. There is no Alipay here, so it is only remembered.
 */
package com.alipay.sdk.app;

public final class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum envEnum) {
        env = envEnum;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
