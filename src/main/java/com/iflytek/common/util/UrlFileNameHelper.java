package com.iflytek.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives stable local file names from URLs (the MD5 of the URL) and hashes text.
 */
public final class UrlFileNameHelper {

    private UrlFileNameHelper() {
    }

    /**
     * The MD5 digest of the UTF-8 bytes of text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The local file name (without suffix) for a URL: the hash of the whole URL, so the same URL
     * always maps to the same file. A null URL is hashed as "".
     */
    public static String getFileName(String url) {
        return hash(url == null ? "" : url);
    }
}
