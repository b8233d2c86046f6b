/*
 * Reads the versionName of the calling app's own package from the PackageManager.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersionUtils {

	/**
	 * 拿到app的版本号
	 */
	public final static String getAppVersion(Context context) {
		return getVersionName(context, context.getPackageName());
	}

	private static String getVersionName(Context context, String packageName) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(packageName,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged; the method then returns null.
			e.printStackTrace();
		}
		return version;
	}
}
