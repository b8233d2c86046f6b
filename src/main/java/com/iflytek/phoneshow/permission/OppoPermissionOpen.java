/*
 * Opens OPPO security-centre and power-manager pages for the four permissions. Each override lists
 * candidate components in order, and the shared open helper starts the first that launches or else
 * the app's details page.
 */
package com.iflytek.phoneshow.permission;

import android.content.Context;

/**
 * {@link IPermissionOpen} for OPPO phones (ColorOS): the security centre's floating-window list,
 * start-up list and permission manager, and the power manager's per-app settings.
 */
public class OppoPermissionOpen extends BasePermissionOpen {

    /**
     * Package of the newer security centre, always tried before the older one.
     */
    private static final String SAFE_CENTER = "com.coloros.safecenter";
    /**
     * Older security-centre package, used only after the newer page fails to start.
     */
    private static final String OLD_SAFE_CENTER = "com.color.safecenter";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public OppoPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        // Order matters: open stops at the first intent that starts, so the newer package wins
        // when both exist.
        return open(context,
                component(SAFE_CENTER, "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"),
                component(OLD_SAFE_CENTER, "com.color.safecenter.permission.floatwindow.FloatWindowListActivity"));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        // Three candidates in order: two class paths in the newer package, then the com.oppo.safe
        // package, then the details page.
        return open(context,
                component(SAFE_CENTER, "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                component(SAFE_CENTER, "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context,
                component(SAFE_CENTER, "com.coloros.safecenter.permission.PermissionManagerActivity"),
                component(OLD_SAFE_CENTER, "com.color.safecenter.permission.PermissionManagerActivity"));
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        // Only one candidate here; if it cannot start, open shows the app's details page instead.
        return open(context, component("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"));
    }
}
