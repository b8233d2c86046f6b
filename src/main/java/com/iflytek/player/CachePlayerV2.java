/*
 * Holds only the application context taken from the given context.
 */
package com.iflytek.player;

import android.content.Context;

public class CachePlayerV2 {
	private Context appContext;
	public CachePlayerV2(Context context){
		appContext = context.getApplicationContext();
	}
}
