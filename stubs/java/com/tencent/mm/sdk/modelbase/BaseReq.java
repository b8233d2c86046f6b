/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the base of the
 * requests an app sends to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {
}
