/*
 * Stand-in for the share library's settings (com.iflytek.share, not in the repository): the app
 * keys of the share targets, set once from the app's string resources.
 */
package com.iflytek.share;

/**
 * App keys and ids of the share targets.
 */
public class ShareConstants {
    /** Sina Weibo app key. */
    public static String SINA_APP_KEY;
    /** Sina Weibo app secret. */
    public static String SINA_APP_SECRET;
    /** Sina Weibo OAuth redirect address. */
    public static String SINA_REDIRECT_URL;
    /** Tencent Weibo app key. */
    public static String TENCENT_APP_KEY;
    /** Tencent Weibo app secret. */
    public static String TENCENT_APP_SECRET;
    /** Tencent Weibo OAuth redirect address. */
    public static String TENCENT_REDIRECT_URL;
    /** QQ app id. */
    public static String QQ_APP_ID;
    /** WeChat app id. */
    public static String WEIXIN_APP_ID;
    /** WeChat app key. */
    public static String WEIXIN_APP_KEY;

    /** Sets the Sina Weibo key, secret and redirect address. */
    public static void initSinaWeiboConfig(String appKey, String appSecret, String redirectUrl) {
        SINA_APP_KEY = appKey;
        SINA_APP_SECRET = appSecret;
        SINA_REDIRECT_URL = redirectUrl;
    }

    /** Sets the Tencent Weibo key, secret and redirect address. */
    public static void initTencentWeiboConfig(String appKey, String appSecret, String redirectUrl) {
        TENCENT_APP_KEY = appKey;
        TENCENT_APP_SECRET = appSecret;
        TENCENT_REDIRECT_URL = redirectUrl;
    }

    /** Sets the QQ app id. */
    public static void initQQConfig(String appId) {
        QQ_APP_ID = appId;
    }

    /** Sets the WeChat app id and key. */
    public static void initWeixinConfig(String appId, String appKey) {
        WEIXIN_APP_ID = appId;
        WEIXIN_APP_KEY = appKey;
    }
}
