/*
 * Process-wide alarm scheduler. The singleton uses RomCompat to pick a ROM-specific
 * AbsAlarmAdapter. scheduleAlarm then reaches that adapter's AlarmSdk and chooses the AlarmManager
 * call by API level. A missing adapter, SDK, manager or intent, or any exception, silently skips
 * scheduling.
 */
package com.iflytek.libframework.alarm.compat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.iflytek.libframework.compat.RomCompat;

public final class AlarmCompat {
	
	/**
	 * Keeping the application context stops this long-lived singleton from holding on to the
	 * caller's Activity.
	 */
	private AlarmCompat(Context context) {
		if(RomCompat.isMiui()){
			adapter = new MiuiAlarmAdapter(context.getApplicationContext());
		}else if (RomCompat.isZte()){
			adapter = new ZteAlarmAdatper(context.getApplicationContext());
		} else {
			adapter = new DefaultAlarmAdapter(context.getApplicationContext());
		}
	}
	
	/**
	 * Only the first call's context is used; later arguments are ignored.
	 */
	public static AlarmCompat getInstance(Context context) {
		if(instance==null){
			instance = new AlarmCompat(context);
		}
		return instance;
	}
	
	/**
	 * 设置闹钟
	 */
	public final void scheduleAlarm(long trigger, PendingIntent pender){
		if(adapter!=null){
			AbsAlarmAdapter alarmAdapter = adapter;
			try {
				if (alarmAdapter.alarmSdk != null) {
					AlarmSdk sdk = alarmAdapter.alarmSdk;
					if (pender != null && sdk.alarmManager != null) {
						try {
							int sdkInt = Build.VERSION.SDK_INT;
							// trigger is wall-clock epoch milliseconds (RTC_WAKEUP). API 19 to 22
							// use setExact so the alarm is not batched, and API 23 and up use
							// setAlarmClock with pender as both the operation and the show intent.
							if (sdkInt < 19) {
								sdk.alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, pender);
							} else if (sdkInt < 23) {
								AlarmManager manager = sdk.alarmManager;
								if (manager != null && pender != null) {
									manager.setExact(AlarmManager.RTC_WAKEUP, trigger, pender);
								}
							} else {
								AlarmManager manager = sdk.alarmManager;
								if (manager != null && pender != null) {
									manager.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger, pender), pender);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static AlarmCompat instance;
	
	private AbsAlarmAdapter adapter;
}
