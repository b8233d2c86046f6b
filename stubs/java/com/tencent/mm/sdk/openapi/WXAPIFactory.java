/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry). No WeChat client
 * runs here, so the stand-in plays it: WeChat counts as installed, every share request is taken
 * and ends with the user backing out (nothing is shared, so no success is reported), and every
 * payment ends NOT paid: the user cancels (code -2). That answer goes where the app listens for
 * it, as the local broadcast "wx_pay_result.action" with the int extra "wxpay_result_code" (the
 * app has no WXPayEntryActivity to pass it on, so the stand-in sends it). Only a test's own call
 * of answerNextPayRequestForTest may make a payment answer anything else, and only a test's own
 * call of shareNextRequestForTest may make a share end as shared: WeChat's "shared" answer then goes
 * where the app listens for it, the broadcast "share_success_broadcast" with the string extra
 * "KEY_SHARE_ID" = "weixin_circle" (the app has no WXEntryActivity to pass it on, so the stand-in
 * sends it). lastShareRequest tells what WeChat was last handed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Makes IWXAPI handles.
 */
public class WXAPIFactory {

    /** The payment answer: the user cancelled. */
    private static final int ERR_USER_CANCEL = -2;

    private static Integer nextPayResultForTest;
    private static boolean shareNextForTest;
    private static SendMessageToWX.Req lastShare;

    /** Returns a handle on WeChat for the given app id. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context.getApplicationContext());
    }

    /**
     * FOR TESTS ONLY: the next payment request is answered with errCode (0 paid, -1 failed, -2
     * cancelled) instead of -2. Applies to one payment.
     */
    public static synchronized void answerNextPayRequestForTest(int errCode) {
        nextPayResultForTest = errCode;
    }

    /**
     * FOR TESTS ONLY: the next share request that WeChat takes ends as shared instead of the user
     * backing out. Applies to one share.
     */
    public static synchronized void shareNextRequestForTest() {
        shareNextForTest = true;
    }

    /** The last share request WeChat took, or null. */
    public static synchronized SendMessageToWX.Req lastShareRequest() {
        return lastShare;
    }

    /** Records a share WeChat took; returns whether it ends as shared. */
    private static synchronized boolean takeShare(SendMessageToWX.Req share) {
        lastShare = share;
        boolean shared = shareNextForTest;
        shareNextForTest = false;
        return shared;
    }

    private static synchronized int takePayResult() {
        Integer result = nextPayResultForTest;
        nextPayResultForTest = null;
        return result != null ? result : ERR_USER_CANCEL;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The WeChat client as this stand-in plays it. */
    private static final class StandInWXAPI implements IWXAPI {
        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return !isEmpty(appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                if (isEmpty(pay.appId) || isEmpty(pay.partnerId) || isEmpty(pay.prepayId)
                        || isEmpty(pay.packageValue) || isEmpty(pay.nonceStr) || isEmpty(pay.timeStamp)
                        || isEmpty(pay.sign)) {
                    return false;
                }
                answerPay(takePayResult());
                return true;
            }
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                if (share.message == null || share.message.mediaObject == null
                        || !share.message.mediaObject.checkArgs()) {
                    return false;
                }
                WXMediaMessage.IMediaObject media = share.message.mediaObject;
                Log.i("WeChat", "share to " + (share.scene == SendMessageToWX.Req.WXSceneTimeline
                        ? "Moments" : "a chat") + ": " + share.message.title + " " + (media instanceof WXWebpageObject
                        ? ((WXWebpageObject) media).webpageUrl : ((WXMusicObject) media).musicUrl));
                if (takeShare(share)) {
                    answerShared();
                }
                return true;
            }
            return false;
        }

        /** Tells the app, on the main thread, that the share was made. */
        private void answerShared() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("share_success_broadcast");
                    intent.putExtra("KEY_SHARE_ID", "weixin_circle");
                    context.sendBroadcast(intent);
                }
            });
        }

        /** Delivers the payment result on the main thread, as WeChat's answer would arrive. */
        private void answerPay(final int errCode) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("wx_pay_result.action");
                    intent.putExtra("wxpay_result_code", errCode);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        }
    }
}
