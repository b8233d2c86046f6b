/*
 * Replaces each CJK ideograph in the range 4E00-9FA5 in a URL with its URL-encoded form in the
 * given charset; other characters stay as they are, and null is returned unchanged.
 */
package com.iflytek.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlEncodeUtil {
    /**
     * 将url中的中文自动编码
     * 
     * @param stringUrl
     * @return
     */
    public static String encodeChineseChars(String stringUrl, String ENCODE) {
        if (stringUrl != null) {
            Pattern pat = Pattern.compile("[\\u4e00-\\u9fa5]");
            // The matcher scans the original string, so a repeated character is found again, but
            // by then replaceAll has already encoded every copy and the later call changes
            // nothing.
            Matcher m = pat.matcher(stringUrl);
            while (m.find()) {
                String tmp = m.group();

                try {
                    // Each character is used as a regex, which works here because CJK ideographs
                    // are not regex metacharacters.
                    stringUrl = stringUrl.replaceAll(tmp,
                            URLEncoder.encode(tmp, ENCODE));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringUrl;
    }
}
