package com.iflytek.common.localring.settermanager;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Makes an audio file the phone's ringtone, alarm, notification or message sound. Each method
 * registers the file at ringtonePath in the media store under ringtoneName (copying it to the
 * public Ringtones folder first when cache is set) and returns whether that succeeded.
 */
public interface RingtoneSetter {

    /** The media-store table the audio files are registered in. */
    Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** Sets the file as the incoming-call ringtone. */
    boolean setRingtone(Context context, String ringtonePath, String ringtoneName, boolean cache);

    /** Sets the file as the alarm sound. */
    boolean setAlarm(Context context, String ringtonePath, String ringtoneName, boolean cache);

    /** Sets the file as the notification sound. */
    boolean setNotification(Context context, String ringtonePath, String ringtoneName, boolean cache);

    /** Sets the file as the message (SMS) sound. */
    boolean setMessage(Context context, String ringtonePath, String ringtoneName, boolean cache);
}
