/*
 * Process-wide singleton holding the statistics settings: a master switch, channel and user ids,
 * the app context, and the builder that turns a batch into the request body. init fills it and
 * turns the switch on; until then enabled is false and recordEvent drops every event.
 */
package com.iflytek.kystatistic;

import android.content.Context;

import com.iflytek.kystatistic.domain.BaseStat;

import java.util.ArrayList;

public class StatConfig {
	private static volatile StatConfig instance;
	public String cnId;// 渠道号
	public String appCode;
	public String userId;
	public boolean enabled; //总开关
	public Context appContext;
	public LogBodyBuilder logBodyBuilder;

	public interface LogBodyBuilder {
		String buildLogBody(ArrayList<BaseStat> statList);
	}

	public static StatConfig getInstance() {
		if (instance == null) {
			synchronized (StatConfig.class) {
				if (instance == null) {
					instance = new StatConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * @param context Context
	 * @param appCode appCode
	 * @param userId  用户号码
	 * @param cnId    渠道号
	 */
	public static void init(Context context, String appCode, String userId, String cnId, LogBodyBuilder logBodyBuilder) {
		// Stores the application context rather than the context passed in.
		getInstance().appContext = context.getApplicationContext();
		getInstance().appCode = appCode;
		getInstance().enabled = true;
		getInstance().cnId = cnId;
		getInstance().userId = userId;
		getInstance().logBodyBuilder = logBodyBuilder;
	}

}
