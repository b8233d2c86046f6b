package com.iflytek.phoneshow.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iflytek.phoneshow.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YingYongBao";
  public static final int VERSION_CODE = 300010;
  public static final String VERSION_NAME = "3.00.10";
  // Fields from the variant
  public static final String buildNo = "20040-0";
  public static final String BASE_URL = "http://client.service.example";
  public static final String channel = "7130";
  public static final boolean isMock = false;
  public static final String appid = "YOUR_APP_ID";
  public static final String an = "LAZ014";
  public static final String productid = "003";
  public static final String sunFlowerAppKey = "YOUR_SUNFLOWER_APP_KEY";
  public static final String sunFlowerChannelName = "YingYongBao";
  public static final String appcode = "smartcall";
  public static final String advurl = "http://share.service.example/smartcall-mweb/sc/q";
  public static final boolean log = false;
  public static final String DEFAULT_SHARE_ROOT = "http://share.service.example/smartcall-mweb/sc/s";
}
