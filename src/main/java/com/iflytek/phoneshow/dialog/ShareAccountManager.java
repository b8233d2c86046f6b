/*
 * Reads the app keys, secrets and redirect values of each share platform from string resources and
 * passes them to ShareConstants. It then registers the app with the WeChat API and with the Sina
 * Weibo share API. It has one static method with no other state, and it needs a context that can
 * resolve those resources.
 */
package com.iflytek.phoneshow.dialog;

import android.content.Context;

import com.iflytek.phoneshowbase.R;
import com.iflytek.share.ShareConstants;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareAccountManager {

    public static void initAppShareConfig(Context context) {

        ShareConstants.initSinaWeiboConfig(context
                .getString(R.string.share_SINA_APP_KEY),
                context.getString(R.string.share_SINA_APP_SECRET),
                context.getString(R.string.share_SINA_REDIRECT_URL));
        ShareConstants.initTencentWeiboConfig(context.getString(
                R.string.share_TENCENT_APP_KEY),
                context.getString(R.string.share_TENCENT_APP_SECRET),
                context.getString(R.string.share_TENCENT_REDIRECT_URL));
        ShareConstants.initQQConfig(context
                .getString(R.string.share_QQ_APP_ID));
        ShareConstants.initWeixinConfig(context
                .getString(R.string.share_WEIXIN_APP_ID),
                context.getString(R.string.share_WEIXIN_APP_KEY));

        //注册微信分享
        String WXAPPID = context.getString(R.string.share_WEIXIN_APP_ID);
        // The same app id string is used both to create the API object and to register with it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXAPPID, false);
        api.registerApp(WXAPPID);
        //注册sina分享
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
                ShareConstants.SINA_APP_KEY);

        //注册应用到新浪微博客户端
        mWeiboShareAPI.registerApp();
    }
}
