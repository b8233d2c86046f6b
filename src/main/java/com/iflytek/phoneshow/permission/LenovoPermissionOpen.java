package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for Lenovo phones: the security centre (floating window, contacts) and the
 * background management page (auto-start, white list).
 */
public class LenovoPermissionOpen extends BasePermissionOpen {

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public LenovoPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, safeCenter());
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, pureBackground());
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, safeCenter());
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, pureBackground());
    }

    /**
     * The main page of the security centre, which holds the app permissions.
     */
    private static Intent safeCenter() {
        return component("com.lenovo.safecenter", "com.lenovo.safecenter.MainTab.LeSafeMainActivity");
    }

    /**
     * The page that lets apps start and run in the background.
     */
    private static Intent pureBackground() {
        return component("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity");
    }
}
