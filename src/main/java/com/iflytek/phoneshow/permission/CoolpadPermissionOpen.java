package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for Coolpad phones: the security centre (floating window, contacts) and its
 * auto-run list; the white list has no page of its own and opens the app's details page.
 */
public class CoolpadPermissionOpen extends BasePermissionOpen {

    /** Own settings pages: floating window, auto-start, contacts. */
    public CoolpadPermissionOpen() {
        super(true, true, true, false);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, securityCenter());
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, component("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, securityCenter());
    }

    /**
     * The main page of the security centre, which holds the app permissions.
     */
    private static Intent securityCenter() {
        return component("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain");
    }
}
