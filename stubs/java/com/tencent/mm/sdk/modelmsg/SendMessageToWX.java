/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the request that
 * shares a message to a WeChat chat or to the Moments timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to WeChat.
 */
public class SendMessageToWX {

    /**
     * Shares message to the chosen scene.
     */
    public static class Req extends BaseReq {
        /** Scene: a chat. */
        public static final int WXSceneSession = 0;
        /** Scene: the Moments timeline. */
        public static final int WXSceneTimeline = 1;

        /** The message to share. */
        public WXMediaMessage message;
        /** WXSceneSession or WXSceneTimeline. */
        public int scene;
    }
}
