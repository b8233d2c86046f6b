package com.iflytek.phoneshow.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shared part of the {@link IPermissionOpen} implementations: starts the first of a system's own
 * settings pages that exists on the phone, else the app's details page in the system settings.
 */
abstract class BasePermissionOpen implements IPermissionOpen {

    private final boolean floatWindow;
    private final boolean autoStart;
    private final boolean contact;
    private final boolean whiteList;

    /**
     * Says which of the four permissions have a page of the maker's own; the maker class opens
     * those pages, every other one opens the app's details page.
     */
    BasePermissionOpen(boolean floatWindow, boolean autoStart, boolean contact, boolean whiteList) {
        this.floatWindow = floatWindow;
        this.autoStart = autoStart;
        this.contact = contact;
        this.whiteList = whiteList;
    }

    @Override
    public boolean hasFloatWindowPermission() {
        return floatWindow;
    }

    @Override
    public boolean hasAutoStartPermission() {
        return autoStart;
    }

    @Override
    public boolean hasContactPermisson() {
        return contact;
    }

    @Override
    public boolean hasWhiteNameList() {
        return whiteList;
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return open(context);
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context);
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return open(context);
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context);
    }

    /**
     * An intent for the activity cls of the system app pkg.
     */
    static Intent component(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        return intent;
    }

    /**
     * The system's page for drawing over other apps, for this app (Android 6.0 and up).
     */
    static Intent overlaySettings(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * Starts the first of the intents that the phone can start, else the app's details page.
     * Returns false only when none of them, the details page included, could be started.
     */
    static boolean open(Context context, Intent... intents) {
        for (Intent intent : intents) {
            if (start(context, intent)) {
                return true;
            }
        }
        return start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // An activity missing on this system version throws ActivityNotFoundException, one
            // that is not exported throws SecurityException.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
