package com.iflytek.common.system;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * activity追踪器，其主要功能是记录APP最后一次启动的activity
 */
public final class ActivityTracker {
	
	private static ActivityTracker instance;
	public WeakReference<Activity> activityRef;
	public boolean resumed;

	public static ActivityTracker getInstance() {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	/**
	 * Starts tracking: the app's activities report their resume and pause from now on.
	 */
	public void init(Application application) {
		application.registerActivityLifecycleCallbacks(new ActivityTracker$2(this));
	}

	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance(), so that
	 * thread needs one, such as the main thread. Any message clears resumed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resumed = false;
		};
	};
}
