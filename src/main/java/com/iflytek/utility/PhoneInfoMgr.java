/*
 * Holds one lazily created TelephonyManager reference, which NetworkUtils reads directly, and
 * declares enums for carrier and SIM card kinds.
 */
package com.iflytek.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneInfoMgr {
	private static PhoneInfoMgr instance = null;
	/**
	 * Package-private so NetworkUtils can read it directly, checking it for null.
	 */
	TelephonyManager telephonyManager;
	private String cachedId = null;
	private String cachedSerial = null;

	private PhoneInfoMgr(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static PhoneInfoMgr getInstance(Context ctx) {
		if (instance == null) {
			instance = new PhoneInfoMgr(ctx);
		}

		return instance;
	}

	
	public enum SimType {
		China_Mobile,
		China_Unicom,
		China_Telecom,
		Unknown
	}

	public enum SimCardType {
		UNKNOWN, SIM, UIM, USIM
	}
}
