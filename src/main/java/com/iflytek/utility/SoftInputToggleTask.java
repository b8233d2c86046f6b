/*
 * A one-shot TimerTask that toggles the soft keyboard through InputMethodManager, then cancels
 * itself and its Timer.
 */
package com.iflytek.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public final class SoftInputToggleTask extends TimerTask {
	final Timer timer;
	final Context context;

	public SoftInputToggleTask(Context context, final Timer timer) {
		this.context = context;
		this.timer = timer;
	}

	@Override
	public final void run() {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		this.cancel();
		// Cancelling the whole timer also drops any other tasks scheduled on it.
		timer.cancel();
	}
}
