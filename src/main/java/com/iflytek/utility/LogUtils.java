/*
 * Forwards messages to android.util.Log at error, info, verbose, debug or warn level, each gated
 * by one static switch that this class sets to true and never changes.
 */
package com.iflytek.utility;

import android.annotation.SuppressLint;
import android.util.Log;

@SuppressLint({ "SdCardPath", "SdCardPath" })
public final class LogUtils {
	// Set to false to silence every method here.
	private static boolean enabled = true;

	public static final void logError(String TAG, String msg) {
		if (enabled) {
			Log.e(TAG, msg);
		}
	}

	public static final void logInfo(String TAG, String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	public static final void logVerbose(String TAG, String msg) {
		if (enabled) {
			Log.v(TAG, msg);
		}
	}

	public static final void logDebug(String TAG, String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static final void logWarn(String TAG, String msg) {
		if (enabled) {
			Log.w(TAG, msg);
		}
	}
}
