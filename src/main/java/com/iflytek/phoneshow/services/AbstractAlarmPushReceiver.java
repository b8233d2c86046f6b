/*
 * Handles alarm push broadcasts whose action starts with "push.send.". It takes the presetpush
 * carried under "info" and stores it through PushInfoDao with showedTime set to -1. It then passes
 * the message to the subclass's onMessage and finally trims the stored records.
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.module.display.model.presetpush;
import com.iflytek.phoneshow.push.PushInfoDao;

public abstract class AbstractAlarmPushReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_PREFIX = "push.send.";
    public static final String KEY_INFO = "info";

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().startsWith(ACTION_SEND_PREFIX)) {
            presetpush info = (presetpush) intent.getSerializableExtra("info");
            // A missing or null extra means nothing is stored and onMessage is not called.
            if (info != null) {
                PushInfoDao dao = new PushInfoDao(context);
                // The record is saved before onMessage runs, and trim runs only after the subclass
                // has handled the message.
                info.showedTime = -1;
                dao.replace(info);
                onMessage(info);
                dao.trim();
            }
        }
    }

    protected abstract void onMessage(presetpush message);
}
