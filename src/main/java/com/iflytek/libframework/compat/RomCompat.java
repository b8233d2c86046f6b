/*
 * Identifies the device ROM from static build information, so that AlarmCompat can choose an alarm
 * adapter.
 */
package com.iflytek.libframework.compat;

import android.os.Build;
import android.text.TextUtils;

public final class RomCompat {
	
	
	private static final String[] zteModels = {
		"ZTE S2005",
		"ZTE S2004",
		"ZTE S2002",
		"ZTE a2015",
		"ZTE g720t",
		"ZTE b880",
		"ZTE g719c",
		"ZTE star"
	};
	
	private static final String[] specialModels = {
		"NX503A"
	};
	
	/**
	 * Returns true only when Class.forName can load the vendor Build class. Any exception leaves
	 * the result false.
	 */
	public static boolean isMiui() {
		boolean isMiui = false;
		try {
			Class.forName("miui.os.Build");
			isMiui = true;
		} catch (Exception e) {
		}
		return isMiui;
	}
	
	/**
	 * Compares Build.MODEL with zteModels exactly and case-sensitively. A null or empty model
	 * returns false.
	 */
	public static boolean isZte() {
		boolean isZte = false;
		String phoneModel = Build.MODEL;
		if (!TextUtils.isEmpty(phoneModel)) {
			int length = zteModels.length;
			for (int i = 0; i < length; i++) {
				if (phoneModel.equals(zteModels[i])) {
					isZte = true;
					break;
				}
			}
		}
		return isZte;
	}
}
