package com.iflytek.utility;

import android.text.TextUtils;

public final class StringUtils {
	/**
	 * True for null, empty, or only characters that String.trim removes (those up to U+0020).
	 */
	public static final boolean isBlank(CharSequence cs) {
		if (TextUtils.isEmpty(cs)) {
			return true;
		} else {
			return TextUtils.isEmpty(cs.toString().trim());
		}
	}
}
