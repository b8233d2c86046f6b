/*
 * Percent-encodes each CJK unified ideograph in a URL with the given charset, leaving all other
 * characters unchanged.
 */
package com.iflytek.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlEncodeUtils {
	/*
	 * 对url中汉字进行编码
	 */
	public static String encodeChineseChars(String url, String enc) {
		if (url != null) {
			Matcher mc = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(url);
			String chine;
			while (mc.find()) {
				chine = mc.group();
				try {
					// Every copy is replaced at once, so later matches of a repeated character
					// change nothing.
					url = url.replaceAll(chine, URLEncoder.encode(chine, enc));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return url;
	}
}
