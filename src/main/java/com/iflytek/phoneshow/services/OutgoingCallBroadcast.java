/*
 * Listens for phone broadcasts and logs each action. Only for NEW_OUTGOING_CALL does it act: it
 * starts CallShowService2, logs two "1005" events around starting the floating view with the
 * dialed number, and then broadcasts "action.phone.ring".
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.log.Logger;
import com.iflytek.helper.BroadcastUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.ipc.floatview.FloatViewLocalManager;

public class OutgoingCallBroadcast extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // getAction is used without a null check. Other actions are logged and otherwise ignored.
        String str = intent.getAction().toString();
        Logger.getDefaultLogger().error("电话监听", "监听到的电话广播:" + str);
        if (str.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            CallShowService2.startService(context);
            Logger.getDefaultLogger().error("电话监听", "有电话呼出");
            // The dialed number from the intent extra is passed both to the event log and to the
            // floating view.
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            // The two events differ only in their last code argument, "72" here and "68" after the
            // floating view is started.
            AnalyseEventPlatformManager.logEvent(context, "1005", null, null, null, phoneNumber, "7", "72", 0, null);
            FloatViewLocalManager.getInstance().startFloatViewService(PhoneShowAPIImpl.getApplicationContext(), phoneNumber, 0);
            AnalyseEventPlatformManager.logEvent(context, "1005", null, null, null, phoneNumber, "7", "68", 0, null);
            BroadcastUtils.sendBroadcast(context, "action.phone.ring");
        }
    }
}
