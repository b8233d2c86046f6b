package com.iflytek.common.util;

/**
 * Lenient number parsing: text that is null or not a number gives 0.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Parses the trimmed text as a decimal int; 0 when it is null or not a valid int.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses the trimmed text as a decimal long; 0 when it is null or not a valid long.
     */
    public static long toLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
