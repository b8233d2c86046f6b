/*
 * Describes one push event as an action string, such as PUSH_ONBIND or PUSH_ONMSG, plus a
 * key-value payload that callers read with the KEY_ constants.
 */
package com.iflytek.common.push;

import java.io.Serializable;
import java.util.Map;

public class PushEvent implements Serializable {
	
	public static final String PUSH_ONBIND = "push_onbind";
	public static final String PUSH_ONMSG = "push_onmsg";
	
	
	public static final String KEY_MSGSTR = "key_msgcontent";
	public static final String KEY_CUS_MSGSTR = "key_cus_msgcontent";
	
	public static final String KEY_USREID = "key_userid";
	public static final String KEY_CHID = "key_channelid";
	public static final String KEY_APPID = "key_applid";
	
	private String mAction;
	
	private Map<String, Object> mMap;
	 
	public PushEvent(String action, Map<String, Object> data) {
		super();
		this.mAction = action;
		// The caller's map is kept by reference, so later changes to it show through getData.
		this.mMap = data;
	}

	public String getAction() {
		return mAction;
	}
	
	public Object getData(String key) {
		// Returns null when there is no map or no such key.
		if(mMap != null && mMap.containsKey(key)) {
			return mMap.get(key);
		}
		return null;
	}

}
