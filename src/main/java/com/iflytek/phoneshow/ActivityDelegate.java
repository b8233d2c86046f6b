package com.iflytek.phoneshow;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The logic of a page hosted by BaseActivity. BaseActivity creates it from the class named in the
 * start intent, attaches itself and forwards its lifecycle callbacks here. Subclasses override the
 * callbacks they need; the defaults do nothing, except onBackPressed, which closes the page.
 */
public class ActivityDelegate {

    /**
     * The hosting activity, set by attach before onCreate.
     */
    protected BaseActivity activity;

    /**
     * Binds this delegate to its hosting activity.
     */
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * BaseActivity leaves back handling to the delegate; by default the page closes.
     */
    public void onBackPressed() {
        activity.finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
