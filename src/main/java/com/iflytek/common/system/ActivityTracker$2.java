package com.iflytek.common.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iflytek.common.util.log.Logger;

import java.lang.ref.WeakReference;

public final class ActivityTracker$2  implements Application.ActivityLifecycleCallbacks {

    final ActivityTracker this$0;

    public ActivityTracker$2(final ActivityTracker this$0) {
        super();
        this.this$0 = this$0;
    }

    public final void onActivityPaused(final Activity activity) {
        Logger.getDefaultLogger().error("生命周期检测", "onActivityPaused:" + activity.getLocalClassName());
        // Clears resumed after 5000 ms unless an activity resumes first.
        this$0.handler.sendEmptyMessageDelayed(0, 1000 * 5);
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
        // Drops the pending clear, so moving between activities within the 5 s window keeps
        // resumed true.
        this$0.handler.removeCallbacksAndMessages(null);
        this$0.resumed = true;
        // The reference is weak, so the tracker does not keep a finished activity alive. get() may
        // return null.
        this$0.activityRef = new WeakReference<Activity>(activity);
    }
}
