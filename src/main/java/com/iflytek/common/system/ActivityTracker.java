/*
 * Tracks whether the app is in the foreground and which activity resumed last. The lifecycle
 * callbacks registered by init set resumed to true and store the activity on each resume. Each
 * pause posts a message delayed by five seconds that clears resumed, and a resume inside that
 * window cancels the message. So resumed only turns false after five seconds pass with no activity
 * resumed.
 */
package com.iflytek.common.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.log.Logger;

import java.lang.ref.WeakReference;

/**
 * activity追踪器，其主要功能是记录APP最后一次启动的activity
 */
public final class ActivityTracker {
	
	private static ActivityTracker instance;
	/**
	 * Held weakly so the tracker does not keep a finished activity alive; get() may return null.
	 */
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
		// Each call registers one more callback object.
		application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
	}

	/**
	 * Created along with the tracker, so the thread that first calls getInstance must have a
	 * Looper; the delayed message is handled on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resumed = false;
		};
	};

	private static final class LifecycleCallbacks  implements Application.ActivityLifecycleCallbacks {

	    final ActivityTracker tracker;

	    public LifecycleCallbacks(final ActivityTracker tracker) {
	        super();
	        this.tracker = tracker;
	    }

	    public final void onActivityPaused(final Activity activity) {
	        Logger.getDefaultLogger().error("生命周期检测", "onActivityPaused:" + activity.getLocalClassName());
	        tracker.handler.sendEmptyMessageDelayed(0, 1000 * 5);
	    }

	    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {

	    }

	    public final void onActivityStopped(final Activity activity) {

	    }

	    public final void onActivityStarted(final Activity activity) {

	    }

	    public final void onActivityDestroyed(final Activity activity) {
	    }

	    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {

	    }

	    public final void onActivityResumed(final Activity activity) {
	        Logger.getDefaultLogger().error("生命周期检测", "onActivityResumed:" + activity.getLocalClassName());
	        tracker.handler.removeCallbacksAndMessages(null);
	        tracker.resumed = true;
	        tracker.activityRef = new WeakReference<Activity>(activity);
	    }
	}
}
