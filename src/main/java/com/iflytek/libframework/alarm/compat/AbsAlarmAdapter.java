/*
 * Base for alarm adapters. Each one builds its own AlarmSdk, which AlarmCompat reads directly.
 */
package com.iflytek.libframework.alarm.compat;

import android.content.Context;

public abstract class AbsAlarmAdapter {
	private Context context;
	AlarmSdk alarmSdk;
	
	public AbsAlarmAdapter(Context context) {
		this.context = context;
		alarmSdk = new AlarmSdk(context); 
	}
	
}
