/*
 * Looks up an installed package's versionName through PackageManager.
 */
package com.iflytek.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {

	/**
	 * 获取版本名称.
	 * @param context : android context
	 * @param packageName : package name
	 * @return
	 */
	public static final String getVersionName(Context context, String packageName) {
		// Stays null when the package is not installed; the exception is only printed.
		String value = null;

		try {
			// Flags 0 requests no extra package details.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			value = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

}
