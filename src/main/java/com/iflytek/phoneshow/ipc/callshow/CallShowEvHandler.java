/*
 * Watches the phone's call state on behalf of a service and reacts to each change. On ringing it
 * puts the service in the foreground with a notification, shows the float view and logs
 * statistics. On answer it schedules the float view to close. On hang-up it leaves the foreground,
 * closes the float view and sends follow-up broadcasts. Listening starts in the constructor and
 * stops in onDestroy. One last-state field, read and written only from the listener, makes
 * repeated reports of the same state skip their one-time work.
 */
package com.iflytek.phoneshow.ipc.callshow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.common.util.log.Logger;
import com.iflytek.helper.BroadcastUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libphoneshowcore.R;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.ipc.floatview.FloatViewLocalManager;
import com.iflytek.phoneshow.services.AddBlackListAndPermissionFileBroaddCast;

import java.util.HashMap;
import java.util.Map;

/**
 * Class Note:
 * 内部事件处理类
 */
class CallShowEvHandler {

    public static final String TAG = CallShowEvHandler.class.getName();

    /**
     * Notification id passed to startForeground on ringing; stopForeground(true) in the idle case
     * removes that notification again.
     */
    private static final int ID_NOTIFICATION = 21111;

    /**
     * Channel created on Android O and later on each ring; creating a channel with an id that
     * already exists leaves the channel unchanged.
     */
    private static final String CHANNEL_ID = "phone_show_call";

    private Service     mService;

    /**
     * -1 means no state has been seen yet. It is not a TelephonyManager call state, so the first
     * report of any state passes the change checks below.
     */
    private int         mLastPhoneState = -1;

    void setCallShowEnable(boolean enable) {

    }

    /**
     * Unregisters the listener with LISTEN_NONE. With a null context it only logs and returns, and
     * the listener stays registered.
     */
    void onDestroy(Context ctx) {

        if (ctx == null || mListener == null) {
            Logger.getDefaultLogger().error(TAG, "onDestroy: some error ...");
            return;
        }

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mListener, PhoneStateListener.LISTEN_NONE);

        Logger.getDefaultLogger().error(TAG, "onDestroy: stop listen telephonyManager...");
    }

    /**
     * mListener and mHandler are field initializers, which run before this body even though they
     * are declared below it, so listen receives a non-null listener.
     */
    CallShowEvHandler(Service service) {

        mService        = service;
        TelephonyManager tm = (TelephonyManager) mService.getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);

        Logger.getDefaultLogger().error(TAG, "CallShowEvHandler: start listen telephonyManager...");
    }

    /**
     * Each call-state report runs one switch case. Work guarded by mLastPhoneState happens once
     * per transition, while the logging, the URL-request broadcast on ringing and stopForeground
     * on idle run on every report.
     */
    private PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.getDefaultLogger().error("电话监听中", "有电话呼入，响铃中");

                	// Sent on every ringing report, before the duplicate check.
                	Intent intent = new Intent("com.iflytek.ringdiy.requesturl.start");
                	if (mService != null) {                    	
                		mService.getApplicationContext().sendBroadcast(intent);
                	}                	

                    // Runs once per ring: a second RINGING report while still ringing skips this
                    // block.
                    if (mLastPhoneState != TelephonyManager.CALL_STATE_RINGING) {

                        AnalyseEventPlatformManager.logEvent(mService.getApplicationContext(),
                                "1005", null, null, null,
                                incomingNumber, "7",
                                "71", 0,
                                null);

                        BroadcastUtils.sendBroadcast(mService, "action.phone.ring");
						// Foreground start is limited to API 18 and up, matching the
						// stopForeground guard in the idle case.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (mService != null && mService != null) {
                                Notification.Builder builder = new Notification.Builder(mService.getApplicationContext());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationManager nm = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
                                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                                            mService.getApplicationContext().getString(R.string.app_name),
                                            NotificationManager.IMPORTANCE_LOW));
                                    builder.setChannelId(CHANNEL_ID);
                                }
                                // Builds the notification with the small icon and a tip text
                                // formatted with the app name, and keeps the service in the
                                // foreground while the phone rings.
                                mService.startForeground(ID_NOTIFICATION,
                                        builder.setSmallIcon(R.drawable.psbase_icon_small).setContentText(
                                                mService.getApplicationContext().getString(R.string.phone_show_notification_tip,
                                                        mService.getApplicationContext().getString(R.string.app_name))).build());
                            }
                        }

                        setLastPhoneState(TelephonyManager.CALL_STATE_RINGING);

                        if (mService != null) {
                            FloatViewLocalManager.getInstance().startFloatViewService(mService.getApplicationContext(), incomingNumber,
                                    1);

                            AnalyseEventPlatformManager.logEvent(mService.getApplicationContext(),
                                    "1005", null, null, null,
                                    incomingNumber, "7",
                                    "67", 0,
                                    null);
                        }

                        // Statistics carry the number under extra_phone_number; the offhook and
                        // idle events use the same shape.
                        Map<String,Object> outerParams = new HashMap<String, Object>();
                        outerParams.put("extra_phone_number", incomingNumber);
                        PhoneShowAPIImpl.EventStatistics statistics = new PhoneShowAPIImpl.EventStatistics(
                                "action_phone_show_call_ringing", outerParams);
                        PhoneShowAPIImpl.sendBuryData(mService.getApplicationContext(),statistics);
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.getDefaultLogger().error("电话监听中", "电话已经接通");
                    // Reached once per answer, and also straight from IDLE when no ringing came
                    // before, because only the last state is compared.
                    if (mLastPhoneState != TelephonyManager.CALL_STATE_OFFHOOK) {

                        BroadcastUtils.sendBroadcast(mService, "action.phone.ring");
                        Log.d("PPP","222222222222");

                        Map<String,Object> outerParams = new HashMap<String, Object>();
                        outerParams.put("extra_phone_number", incomingNumber);
                        PhoneShowAPIImpl.EventStatistics statistics = new PhoneShowAPIImpl.EventStatistics(
                                "action_phone_show_call_offhook", outerParams);
                        PhoneShowAPIImpl.sendBuryData(mService.getApplicationContext(),statistics);

                        setLastPhoneState(TelephonyManager.CALL_STATE_OFFHOOK);

                        // Closes the float view 2 × 1000 = 2000 ms after the answer, run on
                        // mHandler's Looper.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FloatViewLocalManager.getInstance().dismissFloatView(2);
                            }
                        }, 2 * 1000);
                    }

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.getDefaultLogger().error("电话监听中", "电话已经挂断");
					// Leaves the foreground on every idle report, repeats included, which removes
					// the ringing notification.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (mService != null) {
                            mService.stopForeground(true);
                        }
                    }
                    if (mLastPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        BroadcastUtils.sendBroadcast(mService, "action.phone.ring.off");
                        Log.d("PPP","111111111111");
                        // The previous state is copied before it is overwritten, so the statistics
                        // below can tell what came before the hang-up.
                        int lastState = mLastPhoneState;

                        setLastPhoneState(TelephonyManager.CALL_STATE_IDLE);

                        // lastState -1 means this is the first report since listening began, for
                        // example the current state delivered on registration. In that case no
                        // idle statistics are sent, but the broadcasts below still run. Trace:
                        // RINGING then IDLE sends action_phone_show_call_idle, and OFFHOOK then
                        // IDLE sends action_phone_show_call_idle_and_offhook.
                        if (lastState != -1) {

                            String statisticsId;
                            if (TelephonyManager.CALL_STATE_OFFHOOK == lastState) {
                                statisticsId = "action_phone_show_call_idle_and_offhook";
                            }else {
                                statisticsId = "action_phone_show_call_idle";
                            }

                            Map<String,Object> outerParams = new HashMap<String, Object>();
                            outerParams.put("extra_phone_number", incomingNumber);
                            PhoneShowAPIImpl.EventStatistics statistics = new PhoneShowAPIImpl.EventStatistics(
                                    statisticsId, outerParams);
                            PhoneShowAPIImpl.sendBuryData(mService.getApplicationContext(),statistics);
                        }

                        // Closes the float view, then broadcasts the add-blacklist request through
                        // the service's application context.
                        FloatViewLocalManager.getInstance().dismissFloatView(0);

                        AddBlackListAndPermissionFileBroaddCast.sendAddBlackBroadCast(mService.getApplicationContext());
                    }

                    break;
            }
        }
    };

    /**
     * Runs the delayed offhook dismissal. Because it is built at construction, the constructing
     * thread must have a Looper.
     */
    private Handler     mHandler = new Handler();

    private void setLastPhoneState(int state) {

        mLastPhoneState = state;
    }
}
