/*
 * Tells the phone's maker by matching known names in the manufacturer and brand strings;
 * RomChecker builds its maker-based checks on this. Nothing is cached, so each call reads the
 * Build fields again.
 */
package com.iflytek.common.util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the maker of this phone from {@link Build#MANUFACTURER} (and {@link Build#BRAND}).
 */
public final class PhoneTypeHelper {

    private PhoneTypeHelper() {
    }

    /**
     * The maker of this phone, {@link PhoneType#PHONE_TYPE_OTHER} when it is none of the known
     * ones.
     */
    public static PhoneType getPhoneType() {
        // Joining both fields with "|" lets a name in either one match, so manufacturer "HUAWEI"
        // with brand "HONOR" gives "huawei|honor". Lower-casing with Locale.US keeps the match the
        // same whatever the device locale is.
        String maker = (Build.MANUFACTURER + "|" + Build.BRAND).toLowerCase(Locale.US);
        // The first matching branch wins, so reordering branches changes the result for a string
        // that holds two makers' names.
        if (maker.contains("huawei") || maker.contains("honor")) {
            return PhoneType.PHONE_TYPE_HUAWEI;
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return PhoneType.PHONE_TYPE_XIAOMI;
        } else if (maker.contains("oppo")) {
            return PhoneType.PHONE_TYPE_OPPO;
        } else if (maker.contains("vivo")) {
            return PhoneType.PHONE_TYPE_VIVO;
        } else if (maker.contains("meizu")) {
            return PhoneType.PHONE_TYPE_MEIZU;
        } else if (maker.contains("samsung")) {
            return PhoneType.PHONE_TYPE_SUMSUNG;
        } else if (maker.contains("gionee")) {
            return PhoneType.PHONE_TYPE_GIONEE;
        } else if (maker.contains("coolpad") || maker.contains("yulong")) {
            return PhoneType.PHONE_TYPE_COOLPAD;
        } else if (maker.contains("lenovo")) {
            return PhoneType.PHONE_TYPE_LENOVO;
        } else if (maker.contains("smartisan")) {
            return PhoneType.PHONE_TYPE_CHUIZI;
        } else if (maker.contains("letv") || maker.contains("leeco")) {
            return PhoneType.PHONE_TYPE_LETV;
        }
        // Reached when no known name appears in either field.
        return PhoneType.PHONE_TYPE_OTHER;
    }
}
