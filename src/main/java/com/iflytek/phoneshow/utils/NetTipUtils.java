/*
 * Checks connectivity before a network action: with no network it shows a toast (the default
 * resource text or the caller's text) and returns false, otherwise it returns true.
 */
package com.iflytek.phoneshow.utils;

import android.content.Context;

import com.iflytek.phoneshowbase.R;

public class NetTipUtils {

    public static boolean showNetWorkTips(Context context) {
        if (!com.sina.weibo.sdk.utils.NetworkHelper.isNetworkAvailable(context)) {
            ToastMaker.showShortToast(R.string.check_internet_and_reload);
            return false;
        }
        return true;
    }

    public static boolean showNetWorkTips(Context context,String toast) {
        if (!com.sina.weibo.sdk.utils.NetworkHelper.isNetworkAvailable(context)) {
            ToastMaker.showShortToast(toast);
            return false;
        }
        return true;
    }
}
