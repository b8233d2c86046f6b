/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): the app's
 * handle on the Weibo client, made by WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Talks to the Weibo client.
 */
public interface IWeiboShareAPI {

    /** Registers the app key with Weibo; returns false for an empty key. */
    boolean registerApp();

    /** Sends a share to Weibo; returns false when it has neither text nor a link. */
    boolean sendRequest(SendMessageToWeiboRequest request);
}
