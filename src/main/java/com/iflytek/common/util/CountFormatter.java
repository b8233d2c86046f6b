package com.iflytek.common.util;

import java.util.Locale;

/**
 * Formats counts for display: below ten thousand as the plain number, from ten thousand on in
 * units of 万 with one decimal (12345 gives "1.2万").
 */
public final class CountFormatter {

    private static final int TEN_THOUSAND = 10000;

    private CountFormatter() {
    }

    /**
     * Formats the count, e.g. 980 gives "980" and 25000 gives "2.5万".
     */
    public static String format(int count) {
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / (float) TEN_THOUSAND);
    }

    /**
     * Formats a count given as text; text that is not an int is returned unchanged.
     */
    public static String format(String count) {
        try {
            return format(Integer.parseInt(count));
        } catch (NumberFormatException e) {
            return count;
        }
    }
}
