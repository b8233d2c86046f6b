/*
 * Wraps a server reply as a status code, message, salt and a JSON text body, and parses body on
 * demand with fastjson into maps, lists or objects. getMapBody and getListBody cache their last
 * parse together with the class asked for. getBodyValue and the keyed getters read through the
 * String map. The status helpers turn the code into success, no-data and filter checks.
 */
package com.iflytek.phoneshow.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.JsonUtils;
import com.iflytek.utility.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseResultJson implements BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/**
     * 返回状态码
     */
    public int status;
    /**
     * 返回状态说明
     */
    public String message;

    public String salt;

	/**
     * 返回结果字符串，以json格式返回
     */
	public String body;

	/**
	 * Transient, so excluded from Java serialization; each holds the latest parse of body and
	 * the class it was parsed for.
	 */
	private transient Map<String, Object> cacheMap;

	private transient Class<?> cacheMapClass;

	private transient List<Object> cacheList;

	private transient Class<?> cacheListClass;

	/**
	 * Marked deserialize = false so fastjson does not treat these getters as properties to fill
	 * when parsing a reply.
	 */
	@JSONField(deserialize = false)
	public Map<String,String>getMapBody(){
		return getMapBody(String.class);
	}
	
	@JSONField(deserialize = false)
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> getMapBody(Class<T> tClass) {

		// The cached map is returned when it was built for the same class.
		if (cacheMap != null && cacheMapClass == tClass) {
			return (Map<String, T>) cacheMap;
		} else {
			Map<String, T> map = new HashMap<String, T>();
			try {
				// A body that is not a JSON object throws here; the exception is printed and the
				// map built so far, often empty, is cached and returned, so the result is never
				// null.
				Set<Map.Entry<String, Object>> entrySet = JSONObject.parseObject(body).entrySet();
				boolean isString = String.class == tClass;
				for (Map.Entry<String, Object> entry : entrySet) {
					// For String each value is taken by toString, so a nested object comes back as
					// its JSON text; for other classes that text is parsed again, e.g.
					// {"a":{"x":1}} with a bean class maps key a to a bean built from {"x":1}.
					if (isString) {
						if (entry.getValue() == null) {
							map.put(entry.getKey(), null);
						} else {
							map.put(entry.getKey(), (T) entry.getValue().toString());
						}
					} else {
						if (entry.getValue() == null) {
							map.put(entry.getKey(), null);
						} else {
							map.put(entry.getKey(),
									JSON.parseObject(entry.getValue()
											.toString(), tClass));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.cacheMap = (Map<String, Object>) map;
			this.cacheMapClass = tClass;
			return map;
		}
	}

	@JSONField(deserialize = false)
	public List<String>getListBody(){
		return getListBody(String.class);
	}
	
	@JSONField(deserialize = false)
	public <T> T getBody(Class<T> tClass) {
		return JsonUtils.parseObject(body, tClass);
	}

	@JSONField(deserialize = false)
	public <T> T getBody(String key, Class<T> tClass) {
		return JsonUtils.parseObject(getBodyValue(key), tClass);
	}

	@SuppressWarnings("unchecked")
	@JSONField(deserialize = false)
	public <T> List<T> getListBody(Class<T> tClass) {
		List<T> list = null;
		if (cacheList != null && cacheListClass == tClass) {
			list = (List<T>) cacheList;
		}else if (!StringUtils.isEmpty(body)) {
			try {
				list = JSON.parseArray(
						body, tClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.cacheList = (List<Object>) list;
			this.cacheListClass = tClass;
		}
		return list;
	}

	@JSONField(deserialize = false)
	public <T> List<T> getListBody(String key, Class<T> tClass) {

		List<T> list = null;
		try {
			list = JSON.parseArray(
					getBodyValue(key), tClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@JSONField(deserialize = false)
	public String getBodyValue(String key) {
		
		Map<String, String> mapBody = getMapBody();
		if (mapBody != null && mapBody.containsKey(key)) {
			return mapBody.get(key);
		}
		return null;
	}

	public boolean isSuccess() {
		return status == 200 ;
	}
	
	public boolean isNotData(){
		return status == 404;
	}
	

	public boolean isFilterResult(){
		switch (status) {
		// Only status -1000 counts as a filtered result.
		case -1000:
			return true;
		default:
			return false;
		}
	}
	
}
