/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry). No Weibo
 * client runs here, so the stand-in plays it: a share is taken (and logged) and ends with the user
 * backing out, so nothing is shared and no success is reported.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

/**
 * Makes IWeiboShareAPI handles.
 */
public class WeiboShareSDK {

    /** Returns a handle on Weibo for the given app key. */
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return appKey != null && appKey.length() > 0;
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                if (request == null || (!notEmpty(request.text) && !notEmpty(request.actionUrl))) {
                    return false;
                }
                Log.i("Weibo", "share: " + request.text + " " + request.title + " " + request.actionUrl
                        + (notEmpty(request.dataUrl) ? " " + request.dataUrl : ""));
                return true;
            }
        };
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
