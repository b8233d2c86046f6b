/*
 * Starts other apps through deep-link URIs and reports whether an activity was started, showing a
 * toast when none could be.
 */
package com.iflytek.phoneshow.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.phoneshowbase.R;

public class JumpThirdTools {
    //加入QQ群的key
    public static final String QQ_KEY = "YOUR_QQ_GROUP_KEY";

    public static final String WX_SEARCH_URI = "weixin://dl/recommendation";


    public static boolean joinQQGroup(String key, Context context) {
        Intent intent = new Intent();
        // Needed because context may be any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Any exception, such as no app handling the URI, shows a toast and returns false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastMaker.showShortToast(context.getString(R.string.phoneshow_QQ_uninstalled));
            return false;
        }
    }

    public static boolean jumpToWxSearch(Context context){
        Uri uri = Uri.parse(WX_SEARCH_URI);
        Intent intent = new Intent();
        intent.setData(uri);
        try {
            // The intent carries only the URI, with no action or flags set.
            context.startActivity(intent);
        } catch (Exception e) {
            ToastMaker.showShortToast("未安装微信，或微信版本不支持！");
            return false;
        }
        return true;
    }
}
