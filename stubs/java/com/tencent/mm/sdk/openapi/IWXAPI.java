/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the app's handle
 * on the WeChat client, made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Talks to the WeChat client.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; returns false for an empty id. */
    boolean registerApp(String appId);

    /** Returns true when the WeChat client is installed. */
    boolean isWXAppInstalled();

    /** Sends a request to WeChat; returns false when the request lacks what it needs. */
    boolean sendReq(BaseReq req);
}
