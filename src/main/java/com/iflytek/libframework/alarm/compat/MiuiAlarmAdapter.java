package com.iflytek.libframework.alarm.compat;

import android.content.Context;

/**
 * Alarm adapter chosen on MIUI. AlarmCompat schedules through the AlarmSdk the base class creates.
 */
public class MiuiAlarmAdapter extends AbsAlarmAdapter {

	public MiuiAlarmAdapter(Context context) {
		super(context);
	}
}
