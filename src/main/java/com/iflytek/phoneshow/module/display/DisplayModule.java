/*
 * Resolves a permission activity and a call-show service by class name and wraps each in an
 * explicit Intent. When the class is not present in the app, null is returned instead.
 */
package com.iflytek.phoneshow.module.display;

import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.domain.ThemeDetailInfo;

/**
 * @ClassName: DisplayModule
 * @Description: 显示组件
 */
public class DisplayModule {
    public static final String ACTIVITY_NAME_PERMISSION1 = "com.iflytek.phoneshow.activity.PermissionActivity1";

    public static final String SERVICE_NAME_CALLSHOW_SERVICE2 = "com.iflytek.phoneshow.ipc.callshow.CallShowService2";

    /**
     * Loading by name means a missing class only yields null here, so callers have to check the
     * result before starting it.
     */
    public static final Intent getPermissionIntent(Context context) {
        Intent intent = null;
        try {
            Class cls = Class.forName(ACTIVITY_NAME_PERMISSION1);
            intent = new Intent(context, cls);
        } catch (ClassNotFoundException e) {
        }
        return intent;
    }

    public static final Intent getCallShowService2Intent(Context context) {
        Intent i = null;
        try {
            Class cls = Class.forName(SERVICE_NAME_CALLSHOW_SERVICE2);
            i = new Intent(context, cls);
        } catch (ClassNotFoundException e) {

        }
        return i;
    }

    public static final void updateCurPhoneShowTheme(Context context, ThemeDetailInfo themeInfo) {
        Intent i = getCallShowService2Intent(context);
        if (i != null) {

        }
    }
}
