package com.iflytek.common.localring.internal;

/**
 * Result of a {@link LocalRingtoneSetter}.
 */
public interface RingtoneSetListener {

    /**
     * The file is now the sound of ringtoneType (a {@link android.media.RingtoneManager} type).
     */
    void onRingtoneSetSuccess(int ringtoneType, String ringtoneFilePath, String ringtoneName);

    /**
     * The file could not be made the sound of ringtoneType.
     */
    void onRingtoneSetFailed(int ringtoneType, String ringtoneFilePath, String ringtoneName);
}
