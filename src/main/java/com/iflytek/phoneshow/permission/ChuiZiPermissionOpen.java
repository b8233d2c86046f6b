package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for Smartisan phones: the security centre's permission page (floating
 * window, contacts) and its auto-start records; the white list has no page of its own and opens
 * the app's details page.
 */
public class ChuiZiPermissionOpen extends BasePermissionOpen {

    private static final String SECURITY = "com.smartisanos.security";

    /** Own settings pages: floating window, auto-start, contacts. */
    public ChuiZiPermissionOpen() {
        super(true, true, true, false);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, permissions(context));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context,
                component(SECURITY, "com.smartisanos.security.invokeHistory.InvokeHistoryActivity")
                        .putExtra("packageName", context.getPackageName()));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, permissions(context));
    }

    /**
     * The security centre's page of this app's permissions.
     */
    private static Intent permissions(Context context) {
        return new Intent("com.smartisanos.security.action.SWITCHED_PERMISSIONS_NEW")
                .setPackage(SECURITY)
                .putExtra("packageName", context.getPackageName());
    }
}
