/*
 * Serializable push data; the click receiver reads u as a URL.
 */
package com.iflytek.phoneshow.push;

import java.io.Serializable;

public class PushMData implements Serializable {
	
	public String id;
	public String u;
	
}
