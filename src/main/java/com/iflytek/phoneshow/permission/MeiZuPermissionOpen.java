package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for Meizu phones (Flyme): the security app's permission page of this app
 * (floating window, contacts, auto-start) and its background management page.
 */
public class MeiZuPermissionOpen extends BasePermissionOpen {

    private static final String SAFE = "com.meizu.safe";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public MeiZuPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, appSecurity(context));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, appSecurity(context));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, appSecurity(context));
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, component(SAFE, "com.meizu.safe.powerui.PowerAppPermissionActivity"),
                appSecurity(context));
    }

    /**
     * The security app's page of this app, which holds its permissions.
     */
    private Intent appSecurity(Context context) {
        return component(SAFE, "com.meizu.safe.security.AppSecActivity")
                .setAction("com.meizu.safe.security.SHOW_APPSEC")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("packageName", context.getPackageName());
    }
}
