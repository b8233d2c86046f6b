package com.iflytek.phoneshow.permission;

import android.content.Context;

/**
 * {@link IPermissionOpen} for Samsung phones: the system's draw-over-apps page and Smart Manager's
 * auto-run list; contacts and the white list have no page of their own and open the app's
 * details page.
 */
public class SumsungPermissionOpen extends BasePermissionOpen {

    /** Own settings pages: floating window, auto-start. */
    public SumsungPermissionOpen() {
        super(true, true, false, false);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, overlaySettings(context));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context,
                component("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
                component("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"));
    }
}
