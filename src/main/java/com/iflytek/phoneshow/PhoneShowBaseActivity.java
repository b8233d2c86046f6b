/*
 * Abstract activity base that sets window features, a location string and the subclass hooks
 * around setting the layout. onCreate builds mLoc and requests no title, plus full screen if
 * asked, before super.onCreate and setContentView. It then records the root view, adds itself to
 * PhoneShowAPIImpl.activitieList and calls findViewById then onInitViews; onDestroy removes it
 * from the list.
 */
package com.iflytek.phoneshow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.utility.StringUtils;
import com.iflytek.libframework.memleak.LifeCircleLogActivity;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

public abstract class PhoneShowBaseActivity extends LifeCircleLogActivity {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String curFrom = getIntent().getStringExtra("Key_loc");

        // Example: a Key_loc extra of "home" with getCurLoc() returning "diy" gives "home|diy";
        // without the extra, mLoc is just getCurLoc(), which by default returns mLoc itself.
        if (StringUtils.isNotEmpty(curFrom)) {
            mLoc = curFrom + "|" + getCurLoc();
        } else {
            mLoc = getCurLoc();
        }

        // Window features must be requested before the content is set, which is why this comes
        // before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (!showNotificationBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(onGetLayoutId());
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        PhoneShowAPIImpl.activitieList.add(this);
        findViewById();
        onInitViews();
    }

    public View getRootView() {
        return rootView;
    }

    protected boolean showNotificationBar() {
        return true;
    }

    protected String getCurLoc() { return mLoc; }

    protected abstract int onGetLayoutId();

    protected abstract void onInitViews();

    protected abstract void findViewById();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneShowAPIImpl.activitieList.remove(this);
    }

    private volatile Handler handler;

    /**
     * Double-checked creation under a class-wide lock; volatile makes the published handler
     * visible to other threads.
     */
    private void createHandler() {
        if (handler == null) {
            synchronized (PhoneShowBaseActivity.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * Posts to the main looper, so r runs on the main thread after the current message.
     */
    protected void runAsync(Runnable r) {
        createHandler();

        handler.post(r);
    }

    protected void runAsync(Runnable r, long delayMillis) {
        createHandler();

        handler.postDelayed(r, delayMillis);
    }

    public void toast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void toast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }
}
