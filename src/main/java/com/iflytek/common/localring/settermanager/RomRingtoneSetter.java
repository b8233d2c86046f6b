package com.iflytek.common.localring.settermanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Writes sound settings the way particular phone systems keep them, for the system families
 * that {@link com.iflytek.common.localring.internal.RomChecker} tells apart. Most of these keys
 * are outside the public settings, so a current system may refuse them with an exception; the
 * callers catch it and fall back to {@link RingtoneManager}.
 */
public final class RomRingtoneSetter {

    private RomRingtoneSetter() {
    }

    /** Ringtone of both SIM slots on the older dual-card (legacy) systems. */
    public static void setLegacyRingtone(Context context, Uri uri) {
        putSetting(context, uri, "ringtone", "ringtone2");
    }

    /** Message sound of both SIM slots on the legacy systems. */
    public static void setLegacyMessageSound(Context context, Uri uri) {
        putSetting(context, uri, "message", "message2");
    }

    /** Alarm of both SIM slots on the legacy systems. */
    public static void setLegacyAlarm(Context context, Uri uri) {
        putSetting(context, uri, "alarm_alert", "alarm_alert2");
    }

    /** Alarm of the scene-mode systems, which keep a second-slot copy under "_2". */
    public static void setSceneAlarm(Context context, Uri uri) {
        putSetting(context, uri, "alarm_alert", "alarm_alert_2");
    }

    /** Alarm of the systems that keep the sound as a file path next to the uri. */
    public static void setExtraAlarm(Context context, Uri uri) {
        putSetting(context, uri, "alarm_alert", "alarm_alert_path");
    }

    /** Alarm written straight into the system settings table. */
    public static void setSystemAlarm(Context context, Uri uri) {
        putSetting(context, uri, Settings.System.ALARM_ALERT);
    }

    /** Alarm through the standard {@link RingtoneManager} way. */
    public static void setAlarmSound(Context context, Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
    }

    /**
     * Alarm of the current profile on the profile systems: the "alarm_alert" column of the
     * profile row named by the "current_profile" setting, when that row exists.
     */
    public static void setProfileAlarm(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        int currentId = Settings.System.getInt(resolver, "current_profile", 1);
        Uri profileUri = ContentUris.withAppendedId(Uri.parse("content://settings/profile"), currentId);
        Cursor cursor = resolver.query(profileUri, new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues(1);
                values.put("alarm_alert", uri.toString());
                resolver.update(profileUri, values, null, null);
            }
        } finally {
            cursor.close();
        }
    }

    private static void putSetting(Context context, Uri uri, String... keys) {
        for (String key : keys) {
            Settings.System.putString(context.getContentResolver(), key, uri.toString());
        }
    }
}
