package com.iflytek.common.localring.internal;

import com.iflytek.common.util.PhoneType;
import com.iflytek.common.util.PhoneTypeHelper;

/**
 * Tells which phone-system family this phone runs, for the places (sound settings, picture
 * picking) where these systems differ from stock Android. A family is recognised by the system
 * class its own settings API lives in, or else by the maker.
 */
public final class RomChecker {

    private RomChecker() {
    }

    /** Systems with per-profile sound settings (android.provider.Settings$Profile). */
    public static boolean isProfileRom() {
        return hasClass("android.provider.Settings$Profile");
    }

    /** The older dual-card systems with the Yulong system manager (Coolpad). */
    public static boolean isLegacyRom() {
        return hasClass("com.yulong.android.server.systeminterface.SystemManager");
    }

    /** MIUI, recognised by its android.media.ExtraRingtoneManager. */
    public static boolean isMiuiRom() {
        return hasClass("android.media.ExtraRingtoneManager");
    }

    /** Huawei's system. */
    public static boolean isHuaweiRom() {
        return PhoneTypeHelper.getPhoneType() == PhoneType.PHONE_TYPE_HUAWEI;
    }

    /** Systems with scene modes in place of plain sound settings (Lenovo). */
    public static boolean isSceneRom() {
        return PhoneTypeHelper.getPhoneType() == PhoneType.PHONE_TYPE_LENOVO;
    }

    /** Systems that read the alarm straight from the system settings table (Gionee). */
    public static boolean isSystemRom() {
        return PhoneTypeHelper.getPhoneType() == PhoneType.PHONE_TYPE_GIONEE;
    }

    /** Systems that keep the alarm as a file path next to its uri (Meizu). */
    public static boolean isAlarmRom() {
        return PhoneTypeHelper.getPhoneType() == PhoneType.PHONE_TYPE_MEIZU;
    }

    /**
     * Systems whose own gallery hands a picked picture back only as the result uri (Xiaomi,
     * Meizu).
     */
    public static boolean isSpecialRom() {
        PhoneType type = PhoneTypeHelper.getPhoneType();
        return type == PhoneType.PHONE_TYPE_XIAOMI || type == PhoneType.PHONE_TYPE_MEIZU;
    }

    /** Whether pictures are picked with ACTION_GET_CONTENT rather than ACTION_PICK. */
    public static boolean shouldUseGetContent() {
        return isSpecialRom();
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
