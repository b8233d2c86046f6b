/*
 * Launch helpers that target this BaseActivity subclass, so a delegate runs through the same host
 * logic inside a separately declared activity.
 */
package com.iflytek.phoneshow;

import android.content.Context;
import android.content.Intent;

/**
 * 透明风格的页面
 */
public class BaseTranspenceActivity extends BaseActivity {
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseTranspenceActivity
	 */
	public static void startTransparent(Context caller, Intent intent, Class<? extends ActivityDelegate> cls) {
		startTransparent(caller, intent, cls.getName());
	}
	
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseTranspenceActivity
	 */
	public static void startTransparent(Context caller, Intent intent, String classModel) {
		intent.putExtra("activityClassMode", classModel);
		intent.setClass(caller, BaseTranspenceActivity.class);
		// As in BaseActivity.start, this replaces the intent's existing flags with NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		caller.startActivity(intent);
	}
}
