/*
 * Opens Huawei phone-manager pages for the four permissions. Each override passes one or two
 * component intents to the shared open helper, which starts the first one the phone can launch and
 * otherwise falls back to the app's details page.
 */
package com.iflytek.phoneshow.permission;

import android.content.Context;

/**
 * {@link IPermissionOpen} for Huawei phones (EMUI): the phone manager's floating-window list,
 * start-up manager, permission manager and protected-apps list.
 */
public class HuaWeiPermissionOpen extends BasePermissionOpen {

    private static final String SYSTEM_MANAGER = "com.huawei.systemmanager";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public HuaWeiPermissionOpen() {
        // All four flags are true, so every has... method reports a page of the maker's own.
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context, component(SYSTEM_MANAGER, "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        // Tries the startup-manager list first and the boot-start page second; if neither starts,
        // open falls to the app's details page.
        return open(context,
                component(SYSTEM_MANAGER, "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                component(SYSTEM_MANAGER, "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context, component(SYSTEM_MANAGER, "com.huawei.permissionmanager.ui.MainActivity"));
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, component(SYSTEM_MANAGER, "com.huawei.systemmanager.optimize.process.ProtectActivity"));
    }
}
