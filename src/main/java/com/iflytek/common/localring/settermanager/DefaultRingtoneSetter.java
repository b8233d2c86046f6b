/*
 * Registers an audio file in the media library and makes it a device default sound (call,
 * notification, alarm or SMS), or sets it as one contact's custom ringtone. Each of the four
 * public setters passes exactly one non-null type-name array into applyRingtoneSettings. That
 * method normalises the path, can copy the file into the public Ringtones folder through
 * copyToRingtoneDir, and inserts or updates the audio row. It then runs ROM- and model-specific
 * reflective calls before, after or instead of the generic path, setDefaultForTypes, which maps
 * each name to a RingtoneManager constant through getRingtoneTypeId. insertContactRingtone repeats
 * the copy and media-row steps on its own and writes the row URI into a contact.
 */
package com.iflytek.common.localring.settermanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.localring.internal.RomChecker;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.log.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Holds no instance state: the type-name arrays are static and shared by every instance, and each
 * operation reports its outcome only as a boolean.
 */
public class DefaultRingtoneSetter implements RingtoneSetter {

    /**
     * Field names looked up on RingtoneManager by reflection for the call ringtone. Names that a
     * device's RingtoneManager lacks resolve to -1 in getRingtoneTypeId and are skipped, so one
     * list serves single- and dual-SIM builds alike.
     */
    static String[] ringtoneTypes = new String[]{
            "TYPE_RINGTONE",            // 铃声
            "TYPE_RINGTONE2",           // 双卡铃声
            "TYPE_RINGTONE_2",          // 双卡铃声
            "TYPE_RINGTONE_SIM2",       // 双卡铃声
            "TYPE_RINGTONE_2G",
    };

    /**
     * Names used for the notification default. On the ROMs and models handled specially in
     * applyRingtoneSettings, this array is only a fallback or an extra pass after the
     * vendor-specific writes.
     */
    static String[] notificationTypes = new String[]{
            "TYPE_NOTIFICATION",        // 通知铃声
            "TYPE_SMS_NOTIFI",          // 短信通知
            "TYPE_NOTIFICATION2",       // 双卡通知铃声
            "TYPE_NOTIFICATION_2",      // 双卡通知铃声
            "TYPE_NOTIFICATION_SIM2",   // 双卡通知铃声
            "TYPE_MESSAGE",
            "TYPE_MESSAGE2",
            "TYPE_MESSAGE_2",
            "TYPE_NOTIFICATION_2G",
    };

    /**
     * Alarm type names. applyRingtoneSettings applies them through setDefaultForTypes after every
     * alarm branch, whether or not the ROM-specific helper succeeded.
     */
    private static String[] alarmTypes = new String[]{
            "TYPE_ALARM",                // 闹铃铃声
            "TYPE_ALARM2",               // 双卡闹铃铃声
            "TYPE_ALARM_2",              // 双卡闹铃铃声
            "TYPE_ALARM_SIM2",           // 双卡闹铃铃声
    };
    /**
     * Holds the same names as notificationTypes, but setMessage routes this array only through
     * setDefaultForTypes, never through the ROM-specific notification branches.
     */
    private static String[] smsNotificationTypes = new String[]{
            "TYPE_NOTIFICATION",        // 通知铃声
            "TYPE_SMS_NOTIFI",          // 短信通知
            "TYPE_NOTIFICATION2",       // 双卡通知铃声
            "TYPE_NOTIFICATION_2",      // 双卡通知铃声
            "TYPE_NOTIFICATION_SIM2",   // 双卡通知铃声
            "TYPE_MESSAGE",
            "TYPE_MESSAGE2",
            "TYPE_MESSAGE_2",
            "TYPE_NOTIFICATION_2G",
    };

    /**
     * 将文件登记到媒体库，并按传入的非null类型数组设置对应的默认声音
     */
    protected boolean applyRingtoneSettings(Context context, String[] ringtoneType,
                                            String[] notificationType, String[] alarmType,
                                            String[] smsNotificationType,
                                            String ringtonePath, String ringtoneName, boolean cache) {
        // Stays null when the method returns before the query, a case the close in the finally
        // block tolerates.
        Cursor cursor = null;
        boolean result = false;
        // Each flag records whether the matching array was passed. The public setters pass one,
        // but an overriding subclass may pass several, and then every matching block below runs in
        // the order call, notification, alarm, SMS.
        boolean isSetRingTone = ringtoneType != null;
        boolean isSetNotification = notificationType != null;
        boolean isSetAlarm = alarmType != null;
        boolean isSetSms = smsNotificationType != null;
        try {
            // Rewrites a leading /sdcard to the real external storage root so the path matches the
            // media library's DATA column; e.g. /sdcard/ring/a.mp3 with root /storage/emulated/0
            // becomes /storage/emulated/0/ring/a.mp3. A null ringtonePath throws here and the
            // outer catch returns false.
            String path = ringtonePath.replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
            // An empty ringtonePath stays empty after the replacement and ends the method with
            // false before any file check.
            if (TextUtils.isEmpty(path)) return false;

            File file = new File(path);
            // Missing paths and directories are rejected before any media-library write, so
            // nothing is registered for them.
            if (!file.exists()) {
                return false;
            }

            if (!file.isFile()) {
                return false;
            }

            // With cache set, path may now name the copy in the public Ringtones folder, while
            // file still refers to the caller's original and supplies size and MIME type below.
            if (cache) {
                path = copyToRingtoneDir(path, ringtoneName, file);
            }

            // An update sets only title and flags; an insert also sets DATA, SIZE and MIME_TYPE.
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            // Looks up an existing audio row by exact DATA path so the same file is not inserted
            // twice; the branch below depends on whether such a row exists.
            cursor = resolver.query(audioUri, null,
                                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            Uri uri = null;
            // Column 0 is read as the row id and parsed with Long.valueOf at the end of this
            // branch; a value that does not parse throws and the method returns false.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                // The update rewrites every flag, so registering a file as an alarm clears an
                // earlier ringtone or notification flag on the same row. IS_NOTIFICATION is set
                // for both notification and SMS requests.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, isSetRingTone ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, (isSetNotification || isSetSms) ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_ALARM, isSetAlarm ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_MUSIC, 1);

                // Matches by path again rather than by id, so every row sharing that path gets the
                // new title and flags.
                resolver.update(audioUri,
                                values,
                                MediaStore.MediaColumns.DATA + "=?", new String[]{path});

                // Builds the content URI of the found row; e.g. id 42 gives audioUri with /42
                // appended. This URI is what every setter below receives.
                uri = ContentUris.withAppendedId(audioUri, Long.valueOf(_id));
            } else {
                //插入铃声信息
                values.put(MediaStore.Audio.Media.DATA, path);
                values.put(MediaStore.Audio.Media.TITLE, ringtoneName);
                values.put(MediaStore.Audio.Media.SIZE, file.length());
                values.put(MediaStore.Audio.Media.MIME_TYPE, FileUtils2.getMimeType(file));
                values.put(MediaStore.Audio.Media.IS_RINGTONE, isSetRingTone ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, (isSetNotification || isSetSms) ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_ALARM, isSetAlarm ? 1 : 0);
                values.put(MediaStore.Audio.Media.IS_MUSIC, 1);

                // The insert returns the URI of the new row, which the setters below use in the
                // same way as an updated row's URI.
                uri = resolver.insert(audioUri, values);
            }
            // From here on the media row exists, but an Exception from any step below still ends
            // the method with false, as no default sound was changed.
            result = true;


            //设置来电铃声
            if (isSetRingTone) {
                // Tries a static Settings$Profile.setRingTone found by reflection; the class
                // object passed to invoke is ignored for a static method. Any failure, including a
                // missing class, falls back to the generic type list.
                if (RomChecker.isProfileRom()) {
                    try {
                        Class<?> ProfileClazz = Class.forName("android.provider.Settings$Profile");
                        //noinspection unchecked
                        Method setRingTone = ProfileClazz.getMethod("setRingTone", new Class[]{ContentResolver.class, Uri.class});
                        setRingTone.invoke(ProfileClazz, new Object[]{context.getContentResolver(), uri});
                    } catch (Exception e) {
                        setDefaultForTypes(context, ringtoneType, uri);
                    }
                } else if (RomChecker.isLegacyRom()) {
                    try {
                        // This single model skips the vendor calls and goes straight to the
                        // generic type list.
                        if (Build.MODEL.equals("Coolpad T2-00")) {
                            setDefaultForTypes(context, ringtoneType, uri);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            // Before Lollipop the legacy helper receives the content URI; from
                            // Lollipop on, the vendor SystemManager receives a file path instead.
                            RomRingtoneSetter.setLegacyRingtone(context, uri);
                        } else {
                            if (path != null && !path.startsWith("file://")) {
                                path = "file://" + path;
                            }
                            // A missing class or constructor throws to the catch at the end of
                            // this branch, which falls back to the generic type list.
                            Class<?> clazz = Class.forName("com.yulong.android.server.systeminterface.SystemManager");
                            //noinspection unchecked
                            Constructor<Object> cstor = (Constructor<Object>) clazz.getConstructor(Context.class);
                            Object systemManager = cstor.newInstance(context);

                            // The two setters run in separate try blocks so that a failure of one
                            // does not skip the other. Failures here are only printed and do not
                            // trigger the generic fallback, and the Boolean each returns is
                            // discarded.
                            try {
                                Method setCurrentRingtone = clazz.getMethod("setCurrentCDMARing", String.class);
                                if (setCurrentRingtone != null) {
                                    ((Boolean) setCurrentRingtone.invoke(systemManager, path)).booleanValue();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Method setCurrentRingtone = clazz.getMethod("setCurrentGSMRing", String.class);
                                if (setCurrentRingtone != null) {
                                    ((Boolean) setCurrentRingtone.invoke(systemManager, path)).booleanValue();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        setDefaultForTypes(context, ringtoneType, uri);
                    }
                } else {
                    setDefaultForTypes(context, ringtoneType, uri);
                }
            }

            //设置通知铃声
            if (isSetNotification) {
                //@formatter:off
                if (RomChecker.isProfileRom()) {
                    // Notification branches are tested in order and only the first matching ROM or
                    // model runs. A device matching several checks therefore takes the earliest
                    // one.
                    try {
                        Class<?> SettingsSystemClazz = Class.forName("android.provider.Settings$System");
                        Method m = SettingsSystemClazz.getMethod("getInt",
                                                                 new Class[]{ContentResolver.class, String.class, int.class});
                        //noinspection unchecked
                        Integer currId = (Integer) m.invoke(SettingsSystemClazz,
                                                            new Object[]{context.getContentResolver(),
                                                                    "current_profile", 1});
                        Uri profileUri = ContentUris.withAppendedId(Uri.parse("content://settings/profile"),
                                                                    currId);

                        // The projection only serves to check that the profile row exists; none of
                        // its columns are read.
                        String projection[] = new String[]{
                                "_id", "name", "ringmode", "volume",
                                "line1_ringtone", "line2_ringtone",
                                "message_alert", "email_alert",
                                "calendar_alert", "alarm_alert",
                                "reminder_alert", "fetion_alert",
                                "_preload", "_airplane"};
                        String selection = null;
                        String[] selectionArgs = null;
                        Cursor cur = context.getContentResolver().query(profileUri,
                                                                        projection,
                                                                        selection,
                                                                        selectionArgs,
                                                                        null);
                        try {
                            ContentValues value = new ContentValues(1);
                            value.put("message_alert", uri.toString());

                            // message_alert is written only when the profile row exists. A missing
                            // row leaves the setting untouched and still counts as success, and
                            // the finally block closes the cursor either way.
                            if (cur != null && cur.moveToFirst()) {
                                context.getContentResolver().update(profileUri, value, null, null);
                            }
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    } catch (Exception e) {
                        setDefaultForTypes(context, notificationType, uri);
                    }
                } else if (RomChecker.isMiuiRom()) {
                    // Resolves the URI through ExtraRingtoneManager and writes it under the
                    // literal type 16. A missing class, or any exception other than
                    // NoSuchMethodException, falls back to the generic type list.
                    try {
                        Class<?> ExtraRingtoneManagerClazz = Class.forName("android.media.ExtraRingtoneManager");
                        try {
                            Class<?>[] resolveDefaultRingtoneUriParamClasses = {
                                    Context.class, int.class, Uri.class
                            };
                            Class<?>[] setDefaultRingtoneUriParamClasses = {
                                    Context.class, int.class, Uri.class
                            };

                            // If resolveDefaultRingtoneUri or setRingtoneUri is absent, control
                            // jumps to the NoSuchMethodException handler, which writes the SMS
                            // keys directly. A missing setRingtoneUri is found only after the
                            // resolve call has already run.
                            Method resolveDefaultRingtoneUri = ExtraRingtoneManagerClazz.getMethod(
                                    "resolveDefaultRingtoneUri",
                                    resolveDefaultRingtoneUriParamClasses);
                            Uri resolvedUri = (Uri) resolveDefaultRingtoneUri.invoke(ExtraRingtoneManagerClazz,
                                                                                     new Object[]{
                                                                                             context,
                                                                                             16,
                                                                                             uri});

                            Method setDefaultRingtoneUri = ExtraRingtoneManagerClazz.getMethod(
                                    "setRingtoneUri",
                                    setDefaultRingtoneUriParamClasses);

                            // 先设置解析后的 uri，再设置原始 uri
                            setDefaultRingtoneUri.invoke(ExtraRingtoneManagerClazz,
                                                         new Object[]{
                                                                 context,
                                                                 16,
                                                                 resolvedUri});
                            RingtoneManager.setActualDefaultRingtoneUri(context,
                                                                        16,
                                                                        resolvedUri);

                            setDefaultRingtoneUri.invoke(ExtraRingtoneManagerClazz,
                                                         new Object[]{
                                                                 context,
                                                                 16,
                                                                 uri});
                            RingtoneManager.setActualDefaultRingtoneUri(context,
                                                                        16,
                                                                        uri);

                        } catch (NoSuchMethodException noSuchMethodException) {
                            // The fallback turns the URI into a path string with
                            // resolveRingtonePath and stores it under the plain key and both slot
                            // keys of a vendor settings class. Only missing methods are caught
                            // here; other reflection failures reach the outer catch and the
                            // generic type list.
                            try {
                                Method method = ExtraRingtoneManagerClazz.getMethod(
                                        "resolveRingtonePath",
                                        Context.class, Uri.class
                                );

                                String param2_0 = (String) method.invoke(ExtraRingtoneManagerClazz, context, uri);

                                Class<?> SettingsSystemClazz = Class.forName("android.provider.MiuiSettings$System");
                                Class<?>[] pramsClass = new Class[]{
                                        ContentResolver.class, String.class, String.class
                                };
                                String key = "sms_received_sound";
                                try {
                                    String key1 = "sms_received_sound_slot_1";
                                    String key2 = "sms_received_sound_slot_2";

                                    Method setSMSRingTone = SettingsSystemClazz.getMethod("putString", pramsClass);
                                    setSMSRingTone.invoke(SettingsSystemClazz, new Object[]{context.getContentResolver(), key, param2_0});
                                    setSMSRingTone.invoke(SettingsSystemClazz, new Object[]{context.getContentResolver(), key1, param2_0});
                                    setSMSRingTone.invoke(SettingsSystemClazz, new Object[]{context.getContentResolver(), key2, param2_0});
                                } catch (NoSuchMethodException noSuchMethodException2) {
                                    noSuchMethodException2.printStackTrace();
                                }
                            } catch (NoSuchMethodException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        setDefaultForTypes(context, notificationType, uri);
                    }
                } else if ("HUAWEI C8813".equalsIgnoreCase(Build.MODEL)) {
                    // Writes the URI string under both the message and message_path keys of the
                    // vendor Systemex settings. items and itemPaths are read only at index 4,
                    // which gives those two key names.
                    try {
                        String[] items = {"ringtone", "ringtone2", "alarm_alert", "notification_sound",
                                "message", "email", "calendar", "lock", "unlock", "effect_tick"};
                        String[] itemPaths = {"ringtone_path", "ringtone2_path", "alarm_alert_path",
                                "notification_sound_path", "message_path", "email_path", "calendar_path",
                                "lock_path", "unlock_path", "effect_tick_path"};

                        Class<?>[] paramClasses = {ContentResolver.class, String.class, String.class};
                        Class<?> SystemExClazz = Class.forName("com.huawei.android.provider.SettingsEx$Systemex");

                        Method putString = SystemExClazz.getMethod("putString", paramClasses);
                        putString.invoke(SystemExClazz, new Object[]{context.getContentResolver(), items[4], uri.toString()});
                        putString.invoke(SystemExClazz, new Object[]{context.getContentResolver(), itemPaths[4], uri.toString()});
                    } catch (Exception e) {
                        setDefaultForTypes(context, notificationType, uri);
                    }
                } else if ("HUAWEI C8816".equalsIgnoreCase(Build.MODEL) ||
                           "G620-L75".equals(Build.MODEL)) {
                    // These two models store the URI under message and message_path in
                    // Settings.System, reached through reflection. Any failure falls back to the
                    // generic type list.
                    try {
                        Class<?> SystemClazz = Class.forName("android.provider.Settings$System");
                        Method m = SystemClazz.getMethod("putString", new Class[]{ContentResolver.class, String.class, String.class});
                        m.invoke(SystemClazz, new Object[]{context.getContentResolver(), "message", uri.toString()});
                        m.invoke(SystemClazz, new Object[]{context.getContentResolver(), "message_path", uri.toString()});
                    } catch (Exception e) {
                        setDefaultForTypes(context, notificationType, uri);
                    }
                } else if (RomChecker.isLegacyRom()) {
                    // Edits the current scene mode. getSceneMode is called for the model number
                    // from getCurrentModel, or getOriginSceneMode when that returns null. The mode
                    // gets both SMS slots set and is written back with setSceneMode.
                    try {
                        Class<?> sceneModeClazz = Class.forName("com.yulong.android.server.systeminterface.bean.SceneMode");
                        Class<?> systemManagerClazz = Class.forName("com.yulong.android.server.systeminterface.SystemManager");
                        Object systemManager = systemManagerClazz.getConstructor(Context.class).newInstance(context);
                        int currentModel = (Integer) systemManagerClazz.getMethod("getCurrentModel").invoke(systemManager);
                        Method setSceneMode = systemManagerClazz.getMethod("setSceneMode", int.class, sceneModeClazz);
                        Method getOriginSceneMode = systemManagerClazz.getMethod("getOriginSceneMode", int.class);
                        Object sceneMode = systemManagerClazz.getMethod("getSceneMode", int.class)
                                .invoke(systemManager, currentModel);
                        if (sceneMode == null) {
                            sceneMode = getOriginSceneMode.invoke(systemManager, currentModel);
                        }
                        if (sceneMode != null) {
                            String uriString = uri.toString();
                            Method setSmsMusicFirst = sceneMode.getClass().getMethod("setSmsMusicFirst", String.class);
                            Method setSmsMusicSecond = sceneMode.getClass().getMethod("setSmsMusicSecond", String.class);
                            setSmsMusicFirst.invoke(sceneMode, uriString);
                            setSmsMusicSecond.invoke(sceneMode, uriString);
                            setSceneMode.invoke(systemManager, currentModel, sceneMode);
                        }
                        // Runs whether or not a scene mode was found. An exception anywhere in
                        // this branch, including a null model number on unboxing, falls back to
                        // the generic type list.
                        RomRingtoneSetter.setLegacyMessageSound(context, uri);
                    } catch (Exception e) {
                        setDefaultForTypes(context, notificationType, uri);
                    }
                } else if ("M040".equalsIgnoreCase(Build.MODEL) ||
                           "M045".equalsIgnoreCase(Build.MODEL) ||
                           "M351".equalsIgnoreCase(Build.MODEL) ||
                           "M355".equalsIgnoreCase(Build.MODEL)) {
                    // These models get the literal type 8 directly. A failure is only printed,
                    // with no generic fallback.
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(context, 8, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("HUAWEI P6-T00".equals(Build.MODEL) ||
                           Build.MODEL.startsWith("HUAWEI P") || Build.MODEL.startsWith("HUAWEI G") ||
                           Build.MODEL.startsWith("HUAWEI MT")) {
                    // Only index 4 of each array is used, giving message and message_path. This
                    // block has no local try, so a reflection failure goes straight to the outer
                    // catch without any generic fallback.
                    String[] items = {"ringtone", "ringtone2", "alarm_alert", "notification_sound",
                            "message", "email", "calendar"};
                    String[] itemPaths = {"ringtone_path", "ringtone2_path", "alarm_alert_path",
                            "notification_sound_path", "message_path", "email_path", "calendar_path"};

                    Class<?>[] paramClasses = {ContentResolver.class, String.class, String.class};
                    Class<?> SystemClazz = Class.forName("android.provider.Settings$System");

                    Method setInt = SystemClazz.getMethod("putString", paramClasses);
                    setInt.invoke(SystemClazz, new Object[]{context.getContentResolver(), items[4], uri.toString()});
                    // 同时写入路径形式的键
                    setInt.invoke(SystemClazz, new Object[]{context.getContentResolver(), itemPaths[4], uri.toString()});

                } else if (RomChecker.isHuaweiRom()) {
                    // Writes two plain Settings.System keys, one per SIM slot. As in the following
                    // branches, an exception here is not caught locally and skips every later
                    // block.
                    Settings.System.putString(context.getContentResolver(), "message_sound", uri.toString());
                    Settings.System.putString(context.getContentResolver(), "message_sound_sim2", uri.toString());
                } else if (RomChecker.isSceneRom()) {
                    try {
                        Class<?> RingtoneManagerClazz = Class.forName("android.media.RingtoneManager");
                        Method setSMSRingTone = RingtoneManagerClazz.getMethod("setActualDefaultRingtoneUri",
                                                                               new Class[]{Context.class, int.class, Uri.class});
                        // Sets the literal type 2 and then also applies the whole notification
                        // list. If the first call throws, the list is skipped and the error is
                        // only printed.
                        setSMSRingTone.invoke(RingtoneManagerClazz, new Object[]{context, 2, uri});

                        // 设置多条短信
                        setDefaultForTypes(context, notificationType, uri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Meizu".equals(Build.MANUFACTURER)) {
                    Class<?> RingtoneManagerClazz = Class.forName("android.media.RingtoneManager");
                    // Uses the literal type 8, or 32 on the three named models. The choice only
                    // changes the integer passed to setActualDefaultRingtoneUri, and failures are
                    // not caught locally.
                    int TYPE_SMS = 8;
                    if (("mx4".equalsIgnoreCase(Build.MODEL)) ||
                        ("m1 note".equalsIgnoreCase(Build.MODEL)) ||
                        ("m2 note".equalsIgnoreCase(Build.MODEL))) {
                        TYPE_SMS = 32;
                    }
                    Method setSMSRingTone = RingtoneManagerClazz.getMethod(
                            "setActualDefaultRingtoneUri", new Class[]{Context.class, int.class, Uri.class}
                    );
                    setSMSRingTone.invoke(RingtoneManagerClazz, new Object[]{context, TYPE_SMS, uri});

                } else if ("OPPO".equals(Build.MANUFACTURER)) {
                    Logger.getDefaultLogger().error("jwilson", "对oppo手机设置短信音");
                    // Applies the generic list first, then also writes two vendor keys in
                    // Settings.System with the same URI string. Around those writes only
                    // NoSuchMethodException is caught.
                    setDefaultForTypes(context, notificationType, uri);

                    Class<?> settingsClazz = Class.forName("android.provider.Settings$System");
                    Class<?>[] pramsClass = new Class[]{
                            ContentResolver.class, String.class, String.class
                    };
                    String param3_2 = uri.toString();
                    // Any URI string that is not blank passes this check, and the same string goes
                    // to both keys.
                    if (param3_2 != null &&
                        !param3_2.trim().equalsIgnoreCase("")) {
                        try {
                            Method setNotificationSM1 = settingsClazz.getMethod("putString",
                                                                                pramsClass);
                            setNotificationSM1.invoke(settingsClazz,
                                                      new Object[]{context.getContentResolver(),
                                                              "oppo_sms_notification_sound",
                                                              uri.toString()});
                            setNotificationSM1.invoke(settingsClazz,
                                                      new Object[]{context.getContentResolver(),
                                                              "notification_sim2",
                                                              param3_2});
                        } catch (NoSuchMethodException noSuchMethodException) {
                            Log.e("jwilson", "oppo设置方法未找到");
                            noSuchMethodException.printStackTrace();
                        }
                    }
                } else {
                    // 其他手机
                    setDefaultForTypes(context, notificationType, uri);
                }
                //@formatter:on
            }

            //设置闹铃铃声
            if (isSetAlarm) {
                // Each alarm branch calls its ROM helper in its own try and then applies the alarm
                // list generically. The generic defaults are therefore set even when the helper
                // fails, while branch order still picks a single helper.
                if (RomChecker.isProfileRom()) {
                    try {
                        RomRingtoneSetter.setProfileAlarm(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else if (RomChecker.isMiuiRom()) {
                    // Calls the shared alarm helper, then stores the resolved path under
                    // alarm_alert through ExtraRingtoneManager.putString. If the helper throws,
                    // the putString step is skipped, but the generic list still runs after the
                    // catch.
                    try {
                        RomRingtoneSetter.setAlarmSound(context, uri);
                        Class<?> ExtraRingtoneManagerClazz = Class.forName("android.media.ExtraRingtoneManager");
                        String alarmPath = (String) ExtraRingtoneManagerClazz.getMethod("resolveRingtonePath",
                                Context.class, Uri.class).invoke(ExtraRingtoneManagerClazz, context, uri);
                        ExtraRingtoneManagerClazz.getMethod("putString", ContentResolver.class, String.class, String.class)
                                .invoke(ExtraRingtoneManagerClazz, context.getContentResolver(), "alarm_alert", alarmPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else if (RomChecker.isSceneRom()) {
                    try {
                        RomRingtoneSetter.setSceneAlarm(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else if (RomChecker.isSystemRom()) {
                    try {
                        RomRingtoneSetter.setSystemAlarm(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else if (RomChecker.isLegacyRom()) {
                    try {
                        RomRingtoneSetter.setLegacyAlarm(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else if (RomChecker.isAlarmRom()) {
                    try {
                        RomRingtoneSetter.setExtraAlarm(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setDefaultForTypes(context, alarmType, uri);
                } else {
                    // Devices matching no ROM check try the shared helper, log the model when it
                    // fails, and rely on the generic list.
                    try {
                        RomRingtoneSetter.setAlarmSound(context, uri);
                    } catch (Exception e) {
                        Logger.getDefaultLogger().error("kmorgan", "型号" + Build.MODEL + "不能按照一般的方式设置闹铃");
                    }
                    setDefaultForTypes(context, alarmType, uri);
                }
            }

            //设置短信铃声
            if (isSetSms) {
                // SMS requests get only this generic pass with the notification-style names; none
                // of the vendor SMS keys written above are touched for them.
                setDefaultForTypes(context, smsNotificationType, uri);
            }


        } catch (Exception e) {
            // Any Exception, from the file checks, the media write or an uncaught vendor call,
            // becomes false.
            return false;
        } catch (Throwable t) {
            // Errors and other Throwables, such as those raised while loading a vendor class, are
            // also reported as false instead of reaching the caller.
            return false;
        } finally {
            try {
                // The close is wrapped because cursor is still null when the method returned
                // before the query; the resulting exception is ignored.
                cursor.close();
            } catch (Exception e) {
                // 忽略
            }
        }
        // True only when the media row was written and nothing after it threw.
        return result;
    }

    /**
     * Picks the path to register. If the public Ringtones folder exists and path is not already
     * inside it, a non-empty file named ringtoneName there is reused, or else the source is copied
     * in. If the folder is missing, it is created and the file copied without the reuse check. On
     * a failed copy or mkdirs the original path is returned; e.g.
     * /storage/emulated/0/Download/a.mp3 named a.mp3 becomes /storage/emulated/0/Ringtones/a.mp3.
     */
    private static String copyToRingtoneDir(String path, String ringtoneName, File file) {
        File ringtoneDirFile;
        ringtoneDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        // Cleared when the reuse case applies, so that no copy is attempted.
        boolean isContint = true;
        if (ringtoneDirFile.exists() && ringtoneDirFile.isDirectory()) {
            String ringtoneDirPath = ringtoneDirFile.getAbsolutePath();
            // A plain substring test: any path containing the folder path is treated as already
            // cached and returned unchanged.
            if (!path.contains(ringtoneDirPath)) {

                //查看 该名字的文件是否已经存在系统铃声目录中，如果存在，则使用该文件
                File ringtoneFile_ =new File(ringtoneDirPath, ringtoneName);
                // An existing non-empty file with the same name is taken as is, even if its
                // content differs from the source. An empty file there does not count, and the
                // copy is attempted.
                if(ringtoneFile_.exists() && ringtoneFile_.isFile() &&
                   ringtoneFile_.length()>0){
                    isContint = false;
                    path = ringtoneFile_.getAbsolutePath();
                }

                if(isContint){
                    //还需要拷贝到 ringtone目录下
                    boolean copySuccess = FileUtil.copyFile(file, new File(ringtoneDirPath, ringtoneName));

                    if (copySuccess) {
                        path = ringtoneDirPath + File.separator + ringtoneName;
                    }
                }
            }
        } else {
            // When mkdirs succeeds the folder was just created, so there is no existing file to
            // reuse. When it fails, path stays the caller's path.
            boolean dir = ringtoneDirFile.mkdirs();
            if (dir) {
                String ringtoneDirPath = ringtoneDirFile.getAbsolutePath();
                boolean copySuccess = FileUtil.copyFile(file, new File(ringtoneDirPath, ringtoneName));
                if (copySuccess) {
                    path = ringtoneDirPath + File.separator + ringtoneName;
                }
            }
        }
        return path;
    }

    /**
     * 设置所有type类型的默认声音文件
     *
     * @param context
     * @param types
     * @param uri
     */
    protected void setDefaultForTypes(final Context context, final String[] types,
                                                     final Uri uri) {

        // types must be non-null, because the for-each throws on null. Each name is resolved
        // independently and set to the same uri; e.g. ringtoneTypes on a device whose
        // RingtoneManager defines only TYPE_RINGTONE yields one call, since the other four names
        // give -1.
        for (String typeField : types) {
            int type = getRingtoneTypeId(typeField);
            if (type != -1) {
                RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            }
        }
    }

    private static int getRingtoneTypeId(String typeField) {
        int type = -1;
        try {
            // getField finds public fields only, and null is passed because the fields are static.
            // A missing name throws NoSuchFieldException, and a field that cannot be read as a
            // static int also throws; both leave -1.
            Field field = RingtoneManager.class.getField(typeField);
            type = field.getInt(null);
        } catch (Exception e) {
            // 该机型没有此类型字段
        }
        return type;
    }


    @Override
    public final boolean setRingtone(final Context context,
                                    String ringtonePath, String ringtoneName, boolean cache) {
        // Each public setter passes exactly one non-null array, so only that block of
        // applyRingtoneSettings runs. The setters are final, while applyRingtoneSettings and
        // setDefaultForTypes stay overridable.
        return applyRingtoneSettings(context, ringtoneTypes, null, null, null, ringtonePath, ringtoneName, cache);
    }

    @Override
    public final boolean setAlarm(final Context context,
                            String ringtonePath, String ringtoneName, boolean cache) {
        return applyRingtoneSettings(context, null, null, alarmTypes, null, ringtonePath, ringtoneName, cache);
    }

    @Override
    public final boolean setNotification(Context context,
                                String ringtonePath, String ringtoneName, boolean cache) {
        return applyRingtoneSettings(context, null, notificationTypes, null, null, ringtonePath, ringtoneName, cache);
    }

    @Override
    public final boolean setMessage(final Context context,
                              String ringtonePath, String ringtoneName, boolean cache) {
        // smsNotificationTypes takes only the generic pass at the end of applyRingtoneSettings.
        return applyRingtoneSettings(context, null, null, null, smsNotificationTypes, ringtonePath, ringtoneName, cache);
    }

    /**
     * 设置来电铃声
     */
    public static boolean insertContactRingtone(Context context, String ringtonePath, String ringtoneName, String dataId, boolean cache) {
        // Stays false when the file is missing or is not a regular file.
        boolean result = false;
        // Same /sdcard rewrite as in applyRingtoneSettings, but outside any try, so a null
        // ringtonePath throws to the caller.
        String path = ringtonePath.replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (cache) {
                path = copyToRingtoneDir(path, ringtoneName, file);
            }

            final String ALIYUNOS = "AliyunOs";
            final String ID = Build.ID;
            // On builds whose Build.ID starts with the ALIYUNOS prefix, rows for the path are
            // deleted first. The lookup below then finds none, and a fresh row is inserted.
            if (ID.startsWith(ALIYUNOS)) {
                //先删除媒体库中该路径的记录
                context.getContentResolver().delete(audioUri,
                                                                                     MediaStore.MediaColumns.DATA + "=?",
                                                                                     new String[]{path});
            }
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                cursor = context.getContentResolver().query(audioUri, null,
                                                                         MediaStore.MediaColumns.DATA + "=?",
                                                                         new String[]{path}, null);
                Uri newUri;
                // An existing row gets all three flags set to true and keeps its IS_MUSIC value,
                // while a new row also gets IS_MUSIC. Unlike applyRingtoneSettings, this method
                // never clears a flag.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    String _id = cursor.getString(0);
                    values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    context.getContentResolver().update(audioUri,
                                                                              values,
                                                                              MediaStore.MediaColumns.DATA + "=?",
                                                                              new String[]{path});
                    newUri = ContentUris.withAppendedId(audioUri, Long.valueOf(_id));
                } else {
                    //插入铃声信息
                    values.put(MediaStore.Audio.Media.DATA, path);
                    values.put(MediaStore.Audio.Media.TITLE, ringtoneName);
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, FileUtils2.getMimeType(file));
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    newUri = context.getContentResolver().insert(audioUri, values);
                }

                ContentValues con = new ContentValues();
                // dataId is parsed as a long for the URI and also concatenated into the selection.
                // A non-numeric id throws NumberFormatException, which is caught below and gives
                // false; e.g. dataId 17 targets ContactsContract.Contacts.CONTENT_URI with /17
                // appended and the selection _id = 17.
                Uri contactDataFullUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                                                    Long.valueOf(dataId));
                con.clear();
                // Stores the media row URI as the contact's CUSTOM_RINGTONE. A null URI from the
                // insert throws here and yields false.
                con.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                context.getContentResolver().update(contactDataFullUri, con, "_id = " + dataId, null);
                cursor.close();
                result = true;

            } catch (Exception ex) {
                // Any failure in the media or contact write returns false, even when the media row
                // was already inserted or updated.
                result = false;
            } finally {
                // cursor is null here only when the query call itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // True once the contact update ran without throwing; the number of contact rows it changed
        // is not checked.
        return result;
    }
}
