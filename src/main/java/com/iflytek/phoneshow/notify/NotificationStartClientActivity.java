package com.iflytek.phoneshow.notify;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.phoneshow.HomeTabActivity;

/**
 * Opened by a push notification click while the client is already running: brings the client's
 * home screen to the front and closes itself.
 */
public class NotificationStartClientActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeTabActivity.startActivity(this);
        finish();
    }
}
