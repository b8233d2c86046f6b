package com.iflytek.phoneshow.permission;

import android.content.Context;

/**
 * Opens, on one phone maker's system, the settings pages where the user grants what the call show
 * needs: the floating window, auto-start, contacts and the background white list.
 * {@link com.iflytek.phoneshow.permission.utils.PermissionTools#getPermissionOpenByPhoneType()}
 * picks the implementation for the phone.
 */
public interface IPermissionOpen {

    /**
     * Whether this system has a page of its own for the floating-window permission.
     */
    boolean hasFloatWindowPermission();

    /**
     * Whether this system has a page of its own for auto-start.
     */
    boolean hasAutoStartPermission();

    /**
     * Whether this system has a page of its own for the contacts permission.
     */
    boolean hasContactPermisson();

    /**
     * Whether this system has a page of its own for the background white list.
     */
    boolean hasWhiteNameList();

    /**
     * Opens the floating-window permission page; returns whether a page was opened.
     */
    boolean openFloatWindowPermissionActivity(Context context);

    /**
     * Opens the auto-start page; returns whether a page was opened.
     */
    boolean openAutoStartPermissionActivity(Context context);

    /**
     * Opens the contacts permission page; returns whether a page was opened.
     */
    boolean openContactPermissonActivity(Context context);

    /**
     * Opens the background white-list page; returns whether a page was opened.
     */
    boolean openWhiteNameListPermissionActivity(Context context);
}
