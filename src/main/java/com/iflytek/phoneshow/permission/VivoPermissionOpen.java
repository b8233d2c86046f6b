package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for vivo phones (Funtouch OS): i Manager's floating-window, start-up and
 * permission pages and its power-saving manager.
 */
public class VivoPermissionOpen extends BasePermissionOpen {

    private static final String PERMISSION_MANAGER = "com.vivo.permissionmanager";
    private static final String SECURE = "com.iqoo.secure";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public VivoPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, appPermissions(context),
                component(SECURE, "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context,
                component(PERMISSION_MANAGER, "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                component(SECURE, "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, appPermissions(context),
                component(SECURE, "com.iqoo.secure.safeguard.PurviewTabActivity"));
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, component("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
    }

    /**
     * The permission page of this app in the permission manager.
     */
    private Intent appPermissions(Context context) {
        return component(PERMISSION_MANAGER, "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                .putExtra("packagename", context.getPackageName());
    }
}
