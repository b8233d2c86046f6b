package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for LeTV phones (EUI): the security app's permission page (floating window,
 * contacts), auto-boot list and background app list.
 */
public class LetvPermissionOpen extends BasePermissionOpen {

    private static final String SAFE = "com.letv.android.letvsafe";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public LetvPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, permissions());
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, component(SAFE, "com.letv.android.letvsafe.AutobootManageActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, permissions());
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, component(SAFE, "com.letv.android.letvsafe.BackgroundAppManageActivity"));
    }

    /**
     * The security app's page of app permissions.
     */
    private static Intent permissions() {
        return component(SAFE, "com.letv.android.letvsafe.PermissionAndApps");
    }
}
