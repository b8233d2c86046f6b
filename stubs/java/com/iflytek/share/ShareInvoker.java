/*
 * Stand-in for the share library's entry point (com.iflytek.share, not in the repository): it
 * builds each share and hands it to the WeChat, Weibo or QQ SDK (here their stand-ins, which end
 * every share with the user backing out).
 */
package com.iflytek.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

/**
 * Shares web pages and music to WeChat (chat or Moments), Sina Weibo, QQ and QZone. Uses the keys
 * in ShareConstants.
 */
public class ShareInvoker {

    /** WeChat result: the request was handed over. */
    private static final int WX_OK = 0;
    /** WeChat result: WeChat is not installed. */
    private static final int WX_NOT_INSTALLED = -4;
    /** WeChat result: the request lacks what it needs. */
    private static final int WX_BAD_ARGS = -6;
    /** Share type that means the Moments timeline; any other type means a chat. */
    private static final int WX_TYPE_TIMELINE = 2;
    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMB_SIZE = 120;

    private final Context mContext;

    /** Makes an invoker that shares from context. */
    public ShareInvoker(Context context) {
        mContext = context;
    }

    /** Posts a link to a web page to Sina Weibo; desc is the text of the post. */
    public void shareWebToWb(String title, String content, String desc, String url, Bitmap thumb) {
        shareAudioToWb(title, content, desc, null, url, thumb);
    }

    /** Posts a piece of music (its page and its audio stream) to Sina Weibo. */
    public void shareAudioToWb(String title, String content, String desc, String musicUrl, String webUrl,
            Bitmap thumb) {
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.text = desc;
        request.title = title;
        request.description = content;
        request.actionUrl = webUrl;
        request.dataUrl = musicUrl;
        request.thumbData = toThumbData(thumb);
        sendToWeibo(request);
    }

    /**
     * Shares a web page to WeChat: type 2 to Moments, otherwise to a chat. The listener hears
     * whether the share was handed over (0) or why not (-4 not installed, -6 bad request).
     */
    public void shareToWeixinWebPage(String title, String desc, String url, Bitmap thumb, int type,
            ShareToWeixinListener listener) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        sendToWeixin(page, title, desc, thumb, type, listener);
    }

    /** Shares a piece of music to WeChat, like shareToWeixinWebPage. */
    public void shareToWeixinMusic(String title, String desc, String musicUrl, String webUrl, Bitmap thumb,
            int type, ShareToWeixinListener listener) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = webUrl;
        music.musicDataUrl = musicUrl;
        sendToWeixin(music, title, desc, thumb, type, listener);
    }

    /**
     * Shares a link card to a QQ chat. The listener hears an error when QQ cannot be reached (no
     * QQ app id); a share the user finishes or leaves is reported by QQ.
     */
    public void shareToQQ(String title, String imgUrl, String targetUrl, String summary, String site,
            String appName, ShareToQQListener listener) {
        Tencent tencent = Tencent.createInstance(ShareConstants.QQ_APP_ID, mContext);
        if (tencent == null) {
            listener.onShareToQQError();
            return;
        }
        tencent.shareToQQ(title, imgUrl, targetUrl, summary, site, appName, new QQAnswer());
    }

    /** Shares a link card to QZone, like shareToQQ. */
    public void shareToQZone(String title, String imgUrl, String targetUrl, String summary,
            ShareToQQListener listener) {
        Tencent tencent = Tencent.createInstance(ShareConstants.QQ_APP_ID, mContext);
        if (tencent == null) {
            listener.onShareToQQError();
            return;
        }
        tencent.shareToQzone(title, imgUrl, targetUrl, summary, new QQAnswer());
    }

    private void sendToWeibo(SendMessageToWeiboRequest request) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(mContext, ShareConstants.SINA_APP_KEY);
        api.registerApp();
        api.sendRequest(request);
    }

    private void sendToWeixin(WXMediaMessage.IMediaObject object, String title, String desc, Bitmap thumb,
            int type, ShareToWeixinListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, ShareConstants.WEIXIN_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            listener.onShareToWeixinResult(WX_NOT_INSTALLED);
            return;
        }
        api.registerApp(ShareConstants.WEIXIN_APP_ID);
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = desc;
        message.thumbData = toThumbData(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = type == WX_TYPE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        listener.onShareToWeixinResult(api.sendReq(req) ? WX_OK : WX_BAD_ARGS);
    }

    /**
     * Returns the bitmap scaled to at most THUMB_SIZE pixels a side, as JPEG bytes, or null for
     * none. The caller may recycle the bitmap right after the share call.
     */
    private static byte[] toThumbData(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return out.toByteArray();
    }

    /** QQ's answer to a share: the user left without sharing, which is neither success nor error. */
    private static final class QQAnswer implements IUiListener {
        @Override
        public void onCancel() {
        }
    }

    /**
     * Hears whether a WeChat share was handed over.
     */
    public interface ShareToWeixinListener {
        /** 0 handed over; -4 WeChat not installed; -6 bad request. */
        void onShareToWeixinResult(int err_code);
    }

    /**
     * Hears how a QQ or QZone share ended.
     */
    public interface ShareToQQListener {
        /** The share was posted. */
        void onShareToQQSuccess();

        /** The share could not be made. */
        void onShareToQQError();
    }
}
