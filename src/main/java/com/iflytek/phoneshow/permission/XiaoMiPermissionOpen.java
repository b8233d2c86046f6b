package com.iflytek.phoneshow.permission;

import android.content.Context;
import android.content.Intent;

/**
 * {@link IPermissionOpen} for Xiaomi phones (MIUI): the security centre's app permission editor
 * (floating window, contacts), its auto-start list and the battery saver's per-app settings.
 */
public class XiaoMiPermissionOpen extends BasePermissionOpen {

    private static final String SECURITY_CENTER = "com.miui.securitycenter";

    /** Own settings pages: floating window, auto-start, contacts, white list. */
    public XiaoMiPermissionOpen() {
        super(true, true, true, true);
    }

    @Override
    public boolean openFloatWindowPermissionActivity(Context context) {
        return openPermissionEditor(context);
    }

    @Override
    public boolean openAutoStartPermissionActivity(Context context) {
        return open(context, component(SECURITY_CENTER, "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    @Override
    public boolean openContactPermissonActivity(Context context) {
        return openPermissionEditor(context);
    }

    @Override
    public boolean openWhiteNameListPermissionActivity(Context context) {
        return open(context, component("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                .putExtra("package_name", context.getPackageName())
                .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager())));
    }

    /**
     * The app's permission editor: the newer MIUI activity first, then the older one.
     */
    private boolean openPermissionEditor(Context context) {
        Intent editor = component(SECURITY_CENTER, "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .setAction("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", context.getPackageName());
        Intent oldEditor = component(SECURITY_CENTER, "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                .setAction("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", context.getPackageName());
        return open(context, editor, oldEditor);
    }
}
