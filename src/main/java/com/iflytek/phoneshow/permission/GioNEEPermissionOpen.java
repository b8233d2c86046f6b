package com.iflytek.phoneshow.permission;

import android.content.Context;

/**
 * {@link IPermissionOpen} for Gionee phones (Amigo): the soft manager, where the user selects the
 * app's permissions and auto-start; the floating window, contacts and the white list have no page
 * of their own and open the app's details page.
 */
public class GioNEEPermissionOpen extends BasePermissionOpen {

    /** Own settings pages: auto-start. */
    public GioNEEPermissionOpen() {
        super(false, true, false, false);
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, component("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
    }
}
