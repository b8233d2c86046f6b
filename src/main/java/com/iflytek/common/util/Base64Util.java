package com.iflytek.common.util;

import android.util.Base64;

/**
 * Base64 encoding with the standard alphabet.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /**
     * Encodes the bytes as standard Base64 on one line (no line breaks).
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
