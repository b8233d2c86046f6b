/*
 * On each broadcast it receives, checks whether CallShowService2 appears in the running-service
 * list. If it does not, it reports a "broad_cast_pull_callshowservice" event that records the
 * broadcast's action name. Whatever that check finds, it then starts CallShowService2.
 */
package com.iflytek.phoneshow.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl.EventStatistics;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallShowBroadcast extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When no application context is set, both the check and the report are skipped, but the
        // service is still started below.
        if (PhoneShowAPIImpl.getApplicationContext() != null) {
            boolean isServiceRunning = false;
            String isServiceRunningName = CallShowService2.class.getName();
            // Only the first 100 running services are checked. On newer Android versions this list
            // contains only the caller's own services.
            List<RunningServiceInfo> cRSIL = ((ActivityManager) PhoneShowAPIImpl.getApplicationContext().getSystemService("activity")).getRunningServices(100);
            if (cRSIL.size() > 0) {
                for (int i = 0; i < cRSIL.size(); i++) {
                    if (cRSIL.get(i).service.getClassName().equals(isServiceRunningName)) {
                        isServiceRunning = true;
                        break;
                    }
                }
            }
            if (!isServiceRunning) {
                Map<String, Object> map = new HashMap<>();
                map.put("broad_cast_action_name", action);
                PhoneShowAPIImpl.sendBuryData(context, new EventStatistics("broad_cast_pull_callshowservice", map));
            }
        }
        // This runs in every case, so the event above is only a record that the service was found
        // absent before the start.
        CallShowService2.startService(context);
    }
}
