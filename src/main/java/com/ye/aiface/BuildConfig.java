package com.ye.aiface;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ye.forecast_01";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.6";
  public static final String FLAVOR = "yingyongbao";
  // Field from product flavor: yingyongbao
  public static final String UMeng_APPKEY = "YOUR_UMENG_APPKEY";
  // Field from product flavor: yingyongbao
  public static final String channel = "yingyongbao";
}
