package com.iflytek.utility;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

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

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * True when cs holds at least one character.
	 */
	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Length of the text, 0 for null.
	 */
	public static int getLength(String text) {
		return text == null ? 0 : text.length();
	}

	/**
	 * The items joined with separator between them, e.g. [a, b] and "|" give "a|b". A null list
	 * gives null.
	 */
	public static String join(List<String> items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}

	/**
	 * Whether path names a network resource (an http or https URL) whose data is worth caching
	 * locally; a local path gives false and an empty path gives emptyValue.
	 */
	public static boolean shouldCache(String path, boolean emptyValue) {
		if (isEmpty(path)) {
			return emptyValue;
		}
		String lower = path.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
