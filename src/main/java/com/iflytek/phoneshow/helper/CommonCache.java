/*
 * Keeps small app state in one private SharedPreferences file: the contact and blacklist arrays as
 * JSON strings, plus guide flags and a timestamp. Reads return a shared empty default when the key
 * is missing, empty or unparseable. Writes of null or empty lists are skipped, so the old value
 * stays. Blacklist additions run on a background task that reads, merges without duplicates and
 * writes back.
 */
package com.iflytek.phoneshow.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.module.display.model.Contacters;

import java.util.ArrayList;
import java.util.List;

public class CommonCache {
	public static final String FILE_NAME = "common.cache";
	public static final String KEY_CONTACT = "contact";
	public static final String KEY_BLACK_LIST = "black.list";
	public static final String KEY_DO_NETSHOW_SHARE_GUIDE = "key.do.netshow.shareguide";
	public static final String KEY_DO_LOCALSHOW_PERMISSION_GUIDE = "key.do.localshow.permissionguide";
	public static final String KEY_LEAVE_FRIEND_TIME = "key.leave.friend.time";
	
	/**
	 * These instances are handed out as defaults to every caller; addToBlackListAsync compares by
	 * identity so that it never adds to them.
	 */
	public static final List<Contacters> EMPTY_CONTACT = new ArrayList<Contacters>();
	public static final List<String> EMPTY_STRINGLIST = new ArrayList<String>();

	private static <T> List<T> queryObjectArray(Context context, String key, Class<T> clazz, List<T> defaultValue){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		List<T> value = defaultValue;
		
		String temp = preferences.getString(key, null);
		if(!TextUtils.isEmpty(temp)){
			try {
				// Parse failures are swallowed, leaving defaultValue as the result.
				List<T> jsonValue = JSON.parseArray(temp, clazz);
				if(jsonValue != null){
					value = jsonValue;
				}
			} catch (Exception ignore) {
			}
		}
		
		return value;
	}
	
	private static void putObjectArray(Context context, String key, List<?> data){
		// A null or empty list is never written, so a key cannot be cleared this way;
		// clearBlackList handles that.
		if(!ArrayUtil.isEmpty(data)){
			try {
				String temp = JSON.toJSONString(data);
				if(temp != null){
					SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
					preferences.edit().putString(key, temp).apply();
				}
			} catch (Exception ignore) {
			}
		}
	}
	
	public static final List<Contacters> queryContactCache(Context context){
		return queryObjectArray(context, KEY_CONTACT, Contacters.class, EMPTY_CONTACT);
	}
	
	public static final void putContactCache(Context context, List<Contacters> contacts){
		putObjectArray(context, KEY_CONTACT, contacts);
	}
	
	public static final List<String> queryBlackList(Context context){
		return queryObjectArray(context, KEY_BLACK_LIST, String.class, EMPTY_STRINGLIST);
	}
	
	public static void putBlackList(Context context, List<String> blackList){
		putObjectArray(context, KEY_BLACK_LIST, blackList);
	}
	
	public static boolean isInBlackList(Context context, String phoneNo){
		boolean ret = false;
		// The number is normalised before the lookup; a null result yields false without reading
		// the list.
		phoneNo = QueryContactHelper.normalizeNo(phoneNo);
		if(phoneNo != null){
			List<String> list = queryBlackList(context);
			if(!ArrayUtil.isEmpty(list)){
				ret = list.contains(phoneNo);
			}
		}
		return ret;
	}
	
	public static void addToBlackListAsync(final Context context, final List<String> phoneNoList){
		if(!ArrayUtil.isEmpty(phoneNoList)){
			TaskExecutor.execute(new Runnable() {
				
				@Override
				public final void run() {
					List<String> blackList = queryBlackList(context);
					// A new list replaces the shared default so that the static instance is not
					// modified.
					if(blackList == null || blackList == EMPTY_STRINGLIST){
						blackList = new ArrayList<String>();
					}
					// Duplicates are skipped: a stored [a] plus an input of [a, b] is saved as [a,
					// b].
					for(String no : phoneNoList){
						if(!blackList.contains(no)){
							blackList.add(no);
						}
					}
					putBlackList(context, blackList);
				}
			});
		}
	}

	public static void clearBlackList(Context context){
		try {
			SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
			// Putting a null string removes the key, so later queries return the empty default.
			preferences.edit().putString(KEY_BLACK_LIST, null).apply();
		} catch (Exception ignore) {}
	}


	public static long getLeaveTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		// Returns 0 if no time was ever saved.
		long time = preferences.getLong(KEY_LEAVE_FRIEND_TIME, 0L);
		return time;
	}
	
	public static void saveLeaveTime(Context mContext, long time) {
		if (mContext == null) {
			return;
		}
		
		SharedPreferences preferences = mContext.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		preferences.edit().putLong(KEY_LEAVE_FRIEND_TIME, time).apply();
	}
	
	public static void saveHasDoNetShowShareGuide(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_DO_NETSHOW_SHARE_GUIDE, true).apply();
	}
	
	public static boolean HasDoNetShowShareGuide(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		return preferences.getBoolean(KEY_DO_NETSHOW_SHARE_GUIDE, false);
	}
	
	public static void saveHasDoPermissionGuide(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_DO_LOCALSHOW_PERMISSION_GUIDE, true).apply();
	}
	
	public static boolean HasDoPermissionGuide(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		return preferences.getBoolean(KEY_DO_LOCALSHOW_PERMISSION_GUIDE, false);
	}
}
