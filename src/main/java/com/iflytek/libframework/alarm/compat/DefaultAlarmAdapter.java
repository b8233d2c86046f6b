package com.iflytek.libframework.alarm.compat;

import android.content.Context;

/**
 * Alarm adapter for ROMs without special handling. AlarmCompat schedules through the AlarmSdk the base class creates.
 */
public class DefaultAlarmAdapter extends AbsAlarmAdapter {

	public DefaultAlarmAdapter(Context context) {
		super(context);
	}
}
