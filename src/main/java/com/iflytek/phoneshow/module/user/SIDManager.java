package com.iflytek.phoneshow.module.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Keeps the session id sent as the "sid" header of every request and with the statistics. A new
 * session id is made when the app starts (splash) and when it exits; all processes read the one
 * stored.
 */
public class SIDManager {
    private static final String FILE_NAME = "session.info";
    private static final String KEY_SID = "sid";

    private static SharedPreferences getPreferences(Context context) {
        // Re-read on each call so a session id renewed by another process is seen.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME,
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    /**
     * Returns the current session id, making one first if none is stored yet.
     */
    public static synchronized String getSID(Context context) {
        String sid = getPreferences(context).getString(KEY_SID, null);
        if (TextUtils.isEmpty(sid)) {
            sid = updateSID(context);
        }
        return sid;
    }

    /**
     * Starts a new session: stores and returns a new random session id (32 lowercase hex chars).
     */
    public static synchronized String updateSID(Context context) {
        String sid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        getPreferences(context).edit().putString(KEY_SID, sid).commit();
        return sid;
    }
}
