/*
 * Keeps four integer upload counters (updated users, new users, failed and successful uploads) in
 * a preferences file named "update_file", opened through MultiprocessSharedPreferences.
 * getInstance creates one shared instance lazily from the application context. Each save method
 * writes one key with apply(), which returns before the write reaches storage. Each getter returns
 * 0 when the key is absent or no preferences object exists. clearSavaNum resets all four counters
 * by calling the save methods in turn.
 */
package com.iflytek.phoneshow.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.multiprocess.MultiprocessSharedPreferences;

public class UpdataManager {
    
    /**
     * Intent action and extra keys for other code to use; nothing in this class reads them.
     */
    public static final String ACTION_ENTER_FRIEND_VIEW = "action_enter_friend_view";
    public static final String EXTRA_UPDATA_USER_NUM   = "extra_updata_user_num";
    public static final String EXTRA_NEW_USER_NUM   = "extra_new_user_num";

    /**
     * Every accessor checks this for null first, so a missing preferences object makes reads
     * return 0 and writes do nothing.
     */
    private SharedPreferences mPreference;
    
    private Context mContext;
    
    /**
     * The file and key names are the stored identity of the counters; renaming any of them leaves
     * earlier saved values unread.
     */
    private static final String FILE_NAME        = "update_file";
    private static final String UPDATA_USER_NUM  = "updata_user_num";
    private static final String NEW_USER_NUM     = "new_user_num";
    private static final String UPDATA_FAIL_NUM  = "updata_fail_num";
    private static final String UPDATA_SUCCESS_NUM = "updata_success_num";
    
    public static volatile UpdataManager mInstance;

    /**
     * The first null check skips locking once the instance exists, and the second, inside the
     * lock, stops two racing threads from both constructing one. Only the first caller's context
     * is used; later arguments are ignored.
     */
    public static UpdataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DiyManager.class) {
                if (mInstance == null) {
                    mInstance = new UpdataManager(context);
                }
            }
        }
        return mInstance;
    }
    public UpdataManager(Context context)
    {
        // The application context is kept so the long-lived singleton holds no Activity.
        mContext = context.getApplicationContext();
        mPreference = MultiprocessSharedPreferences.getSharedPreferences(mContext, FILE_NAME);
    }
    public void savaUpdataUserNum(int num)
    {
        if(mPreference!=null)
        {
            mPreference.edit().putInt(UPDATA_USER_NUM, num).apply();
        }
    }
    public void savaNewUserNum(int num)
    {
        if(mPreference!=null)
        {
            mPreference.edit().putInt(NEW_USER_NUM, num).apply();
        }
    }
    public int getUpdataUserNum()
    {
        if(mPreference!=null)
        {
            return mPreference.getInt(UPDATA_USER_NUM, 0);
        }
        return 0;
    }
    public int getNewUserNum()
    {
        if(mPreference!=null)
        {
            return mPreference.getInt(NEW_USER_NUM, 0);
        }
        return 0;
    }
    /**
     * Each counter is reset by its own edit and apply, so a reader running in between can see some
     * counters already zero and others not.
     */
    public void clearSavaNum()
    {
        if(mPreference!=null)
        {
            this.savaUpdataUserNum(0);
            this.savaNewUserNum(0);
            this.savaUpdataFailNum(0);
            this.savaUpdataSucNum(0);
        }
    }
    public void savaUpdataSucNum(int num)
    {
        if(mPreference!=null)
        {
            mPreference.edit().putInt(UPDATA_SUCCESS_NUM, num).apply();
        }
    }
    public int getUpdataSucNum()
    {
        if(mPreference!=null)
        {
            return mPreference.getInt(UPDATA_SUCCESS_NUM, 0);
        }
        return 0;
    }
    public void savaUpdataFailNum(int num)
    {
        if(mPreference!=null)
        {
            mPreference.edit().putInt(UPDATA_FAIL_NUM, num).apply();
        }
    }
    public int getUpdataFailNum()
    {
        if(mPreference!=null)
        {
            return mPreference.getInt(UPDATA_FAIL_NUM, 0);
        }
        return 0;
    }
}
