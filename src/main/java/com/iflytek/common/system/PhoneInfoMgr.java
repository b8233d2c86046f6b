/*
 * Lazily creates one shared holder of the system TelephonyManager, built from the application
 * context.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 *提供当前设备的Phone信息服务
 */
public final class PhoneInfoMgr {
   
    
    private static PhoneInfoMgr instance = null;

    private static Object lock = new Object();

    public static PhoneInfoMgr getInstance(Context context) {
        if (instance == null) {
            // The lock plus a second null check keeps two threads from each creating an instance.
            synchronized (lock) {
                if (instance == null) {
                    // Uses the application context so the singleton does not keep the caller's
                    // activity alive.
                    instance = new PhoneInfoMgr(context.getApplicationContext());
                }
            }
        }
        
        return instance;
    }

    private PhoneInfoMgr(Context context) {
        super();

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Package-private; NetworkUtils reads it directly and treats null as no telephony.
     */
    TelephonyManager telephonyManager;

    public static enum SimCardType {
        UNKNOWN,
        SIM,
        UIM,
        USIM
    }

    public static enum SimType {
        China_Mobile,
        China_Unicom,
        China_Telecom,
        Unknown
    }
    

    private String cachedImsi = null;
    
    private String cachedSimNumber = null;
    
}
