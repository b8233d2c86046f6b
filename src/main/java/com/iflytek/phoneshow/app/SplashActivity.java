/*
 * Launch screen that starts background work once and, after a 3 second delay, opens
 * HomeTabActivity, optionally with a push target or the friend screen on top. The delay is a
 * Runnable posted in onCreate, cancelled in onStop and re-posted in onRestart. Leaving the screen
 * therefore pauses the hand-off, and returning restarts the full 3 seconds.
 */
package com.iflytek.phoneshow.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.iflytek.common.system.PermissionUtils;
import com.iflytek.helper.BroadcastUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libdaemonprocess.CoreService;
import com.iflytek.phoneshow.HomeTabActivity;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.friend.FriendActivity;
import com.iflytek.phoneshow.module.init.QueryConfigPresenter;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SyncUserCfgPresenter;
import com.iflytek.phoneshow.module.user.SyncUserInfoPresenter;
import com.iflytek.phoneshow.push.PrePushInfo;

public class SplashActivity extends Activity {

    private Handler mHandler = new Handler();

    private final Runnable mEnterNextRunnable = new Runnable() {
        @Override
        public void run() {
            enterNext();
        }
    };

    private static final String FILE_NAME = "startup.log";

    /**
     * Reads the "is.first" flag from the startup.log preferences file; the result is true when the
     * flag has never been written.
     */
    private boolean isFirstStartup() {
        SharedPreferences preferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return preferences.getBoolean("is.first", true);
    }

    private void updateIsFirst(boolean isFirst) {
        SharedPreferences preferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        preferences.edit().putBoolean("is.first", isFirst).apply();
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means the app's existing task is being resumed, so the
        // splash closes at once and none of the start-up work below runs.
        int flag = getIntent().getFlags();
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            //记录日志
            AnalyseEventPlatformManager.logEvent(this, "1001", null, "闪屏", null, null, null, "1", 0, null);
            // Marks the client as running and queues the config, user info and user config sync
            // tasks before the layout is shown.
            PhoneShowAPIImpl.setClientRunning(true);
            SIDManager.updateSID(this);
            CoreService.startTask(this, QueryConfigPresenter.class);
            CoreService.startTask(this, SyncUserInfoPresenter.class);
            CoreService.startTask(this, SyncUserCfgPresenter.class);
            BroadcastUtils.sendBroadcast(this, "client.start.up");
            Log.d("appdev", "version:" + Build.VERSION.SDK_INT);
            setContentView(R.layout.activity_splash);
            PermissionUtils.requestStorageAndPhonePermissions(this);
            // enterNext finishes this activity, so the hand-off happens at most once per instance.
            mHandler.postDelayed(mEnterNextRunnable, 3000);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mHandler.postDelayed(mEnterNextRunnable, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mEnterNextRunnable);
        //记录日志
        AnalyseEventPlatformManager.logEvent(this, "1001", null, "闪屏", null, null, null, "2", 0, null);
    }

    /**
     * Back presses are swallowed, so the user cannot leave the splash before enterNext runs.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * HomeTabActivity is always first. A second intent comes from a PrePushInfo in the "msg"
     * extra, or, only when there is no push info, from the "extra_enter_friend" flag. A push info
     * with no activity intent adds nothing, and the friend flag is then not checked.
     */
    public void enterNext() {
        Intent[] nextActivity = new Intent[2];
        Intent intent = getIntent();
        nextActivity[0] = new Intent(this, HomeTabActivity.class);

        if (intent != null) {
            PrePushInfo prePushInfo = (PrePushInfo) intent.getSerializableExtra("msg");
            if (prePushInfo != null) {
                Intent targetIntent = prePushInfo.getActivityIntent();
                if (targetIntent != null) {
                    nextActivity[1] = targetIntent;
                }
            } else {
                boolean toFriend = intent.getBooleanExtra("extra_enter_friend", false);
                if (toFriend) {
                    nextActivity[1] = new Intent(this, FriendActivity.class);
                }
            }
        }

        if (nextActivity[1] != null) {
            // Above API 21 both intents go to startActivities, so Home sits beneath the target in
            // the back stack; otherwise they are started one after the other.
            if (Build.VERSION.SDK_INT > 21) {
                startActivities(nextActivity);
            } else {
                startActivity(nextActivity[0]);
                startActivity(nextActivity[1]);
            }
        } else {
            startActivity(nextActivity[0]);
        }
        finish();
    }
}
