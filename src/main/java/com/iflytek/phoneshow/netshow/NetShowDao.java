/*
 * Persists caller show records in a SharedPreferences file opened through
 * MultiprocessSharedPreferences, one entry per phone number whose value is the record's JSON.
 * updateOrInsert writes under the record's phoneNumber, the query methods parse entries back with
 * NetShowBean.fromJson, and trim combines queryAll with isLocalShowExists to drop records whose
 * files are gone. All writes use apply, so they are committed asynchronously.
 */
package com.iflytek.phoneshow.netshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 来电秀本地数据库操作类，本地数据库里的数据是以[号码:本地来电秀信息bean]方式存储的json数据。
 * @ClassName: NetShowDao
 */
public class NetShowDao {
	
	/** 空数据 */
	private static final List<NetShowBean> EMPTY = new ArrayList<NetShowBean>();  
	/** 来电秀数据库文件名 */
	private static final String FILE_NAME = "netshow.info";
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * Each call builds a new DAO; no instance is cached.
	 */
	public static NetShowDao getInstance(Context context) {
		return new NetShowDao(context);
	}
	
	/**
	 * @param context 上下文
	 */
	public NetShowDao(Context context) {
		sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context, FILE_NAME);
	}
	
	/**
	 * 查询本地数据库所有的本地来电秀。
	 * @return 如果没有本地来电秀返回空list
	 */
	public List<NetShowBean> queryAll() {
		List<NetShowBean> result;
		Map<String, ?> all = sharedPreferences.getAll();
		if (all == null || all.isEmpty()) {
			// The same static EMPTY list is returned on every empty read, so callers should not
			// add to it.
			result = EMPTY;
		} else {
			Set<String> keySet = all.keySet();
			result = new ArrayList<NetShowBean>(all.size());
			Object ret;
			NetShowBean user;
			String json;
			for (String key : keySet) {
				ret = all.get(key);
				if (ret == null) {
					continue;
				}
				// Values are read through toString, and entries whose JSON does not parse are
				// skipped without error.
				json = ret.toString();
				if (!TextUtils.isEmpty(json)) {
					user = NetShowBean.fromJson(json);
					if (user != null) {
						result.add(user);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 清理所有号码对应的来电秀信息，如果对应的来电秀文件不存在，就把来电秀信息从数据库删除。
	 */
	public void trim() {
		if (sharedPreferences != null) {
			List<NetShowBean> all = queryAll();
			if (!ArrayUtil.isEmpty(all)) {
				boolean changed = false;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				for (NetShowBean user : all) {
					if (user == null || user.isLocalShowExists()) {
						continue;
					}
					// Removal uses the parsed record's phoneNumber as the key; this matches the
					// stored key because updateOrInsert always writes under that field.
					editor.remove(user.phoneNumber);
					changed = true;
				}
				// Nothing is written when every record still has its files.
				if (changed) {
					editor.apply();
				}
			}
		}
	}
	
	/**
	 * 根据电话号码查询本地来电秀。
	 * @param phoneNumber 电话号码
	 * @return 如果该号码没有来电秀返回null
	 */
	public NetShowBean queryByPhoneNumber(String phoneNumber) {
		// A missing entry and an unparseable entry both return null.
		String json = sharedPreferences.getString(phoneNumber, null);
		return (json != null) ? 
				NetShowBean.fromJson(json) : null;
	}
	
	/**
	 * 插入/更新一个号码的来电秀信息到本地数据库.
	 * @param showInfo 来电秀信息bean
	 */
	public void updateOrInsert(NetShowBean showInfo) {
		try {
			// A null record or an empty phoneNumber is ignored; an existing entry for the same
			// number is overwritten.
			if (showInfo != null && !TextUtils.isEmpty(showInfo.phoneNumber)) {
				String json = JSON.toJSONString(showInfo);
				if (json != null) {
					sharedPreferences.edit().putString(
							showInfo.phoneNumber, json).apply();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 把一个号码的来电秀信息从本地数据库删除。
	 * @param showInfo 来电秀信息bean{@link NetShowBean},
	 * 以showInfo中的phoneNumber字段作为唯一依据
	 */
	public void delete(NetShowBean showInfo) {
		if (showInfo != null) {
			// Only phoneNumber matters; the rest of the record is not compared.
			delete(showInfo.phoneNumber);
		}
	}
	
	/**
	 * 把一个号码的来电秀信息从本地数据库删除。
	 * @param phoneNumber 电话号码
	 */
	public void delete(String phoneNumber) {
		try {
			// Empty or null numbers are ignored, and any exception from the editor is swallowed.
			if (!TextUtils.isEmpty(phoneNumber)) {
				sharedPreferences.edit().remove(phoneNumber).apply();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes the entry for every phone number in the file.
	 */
	public void clear() {
		if (sharedPreferences != null) {
			sharedPreferences.edit().clear().apply();
		}
	}
}
