package com.iflytek.libframework.alarm.compat;

import android.content.Context;

/**
 * Alarm adapter chosen on ZTE models. AlarmCompat schedules through the AlarmSdk the base class creates.
 */
public class ZteAlarmAdatper extends AbsAlarmAdapter {

	public ZteAlarmAdatper(Context context) {
		super(context);
	}
}
