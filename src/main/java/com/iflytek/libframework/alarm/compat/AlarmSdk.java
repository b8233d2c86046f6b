/*
 * Holds the system AlarmManager. It stays null when the context is null, and AlarmCompat checks
 * for that before scheduling.
 */
package com.iflytek.libframework.alarm.compat;

import android.app.AlarmManager;
import android.content.Context;

public final class AlarmSdk {
	
	private Context context;
	
	AlarmManager alarmManager;
	public AlarmSdk(Context context) {
		this.context = context;
		if(this.context!=null){
			alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		}
	}
}
