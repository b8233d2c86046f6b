/*
 * Holds one pending blacklist phone number in multiprocess shared preferences. The file is
 * "blackList" and the key is "phone", so a number saved in one process can be read in another. The
 * receiver reads the number with getBlackPhoneInfo and calls clearBlackInfo once the add has
 * finished.
 */
package com.iflytek.phoneshow.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.multiprocess.MultiprocessSharedPreferences;

public class AddBlackListManager {
    private static final String ADD_BLACK_LIST_PHONE = "phone";
    private static final String FILENAME = "blackList";
    private static volatile AddBlackListManager mInstance;
    private Context mContext;
    private SharedPreferences mUserSp;

    /**
     * Uses double-checked locking on a volatile field. Only the first caller's context builds the
     * instance, and contexts passed on later calls are ignored.
     */
    public static AddBlackListManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AddBlackListManager.class) {
                if (mInstance == null) {
                    mInstance = new AddBlackListManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The constructor is public, so extra instances can exist. They all use the same preferences
     * file.
     */
    public AddBlackListManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mUserSp = MultiprocessSharedPreferences.getSharedPreferences(context.getApplicationContext(), FILENAME);
    }

    public void savaBlackPhoneInfo(String phone) {
        // A null phone is ignored. apply stores the value without waiting for the write to finish.
        if (this.mUserSp != null && phone != null) {
            this.mUserSp.edit().putString(ADD_BLACK_LIST_PHONE, phone).apply();
        }
    }

    public String getBlackPhoneInfo() {
        if (this.mUserSp != null) {
            return this.mUserSp.getString(ADD_BLACK_LIST_PHONE, null);
        }
        return null;
    }

    public void clearBlackInfo() {
        if (this.mUserSp != null) {
            // Writes null under the key instead of a number. It does nothing if the preferences
            // could not be obtained.
            this.mUserSp.edit().putString(ADD_BLACK_LIST_PHONE, null).apply();
        }
    }
}
