/*
 * Serializable custom payload of a push; the receivers branch on mst and read id and b.
 */
package com.iflytek.phoneshow.push;

import java.io.Serializable;

public class PushContent implements Serializable {

	
	public String v;
	
	public String id;
	
	public String uid;
	
	public String mt;
	public String mst;
	public String burl;
	
	public PushMData b;
	
}
