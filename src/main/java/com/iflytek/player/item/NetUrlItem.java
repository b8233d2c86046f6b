/*
 * Describes a remote audio URL that always needs buffering and uses the network music player type;
 * getFormat returns the URL and priority serves as the read size.
 */
package com.iflytek.player.item;

import android.content.Context;

import com.iflytek.player.PlayerType;
import com.iflytek.player.UrlPlayableItem;
import com.iflytek.utility.LogUtils;
import com.iflytek.utility.NetworkUtils;

public class NetUrlItem extends UrlPlayableItem {
	public String url2;
	private Context context;
	
	private int cacheIndex = -1;
	
	public int priority = 0;
	
	@Override
	public final int getReadSize() {
		return priority;
	}

	@Override
	public final PlayerType getPlayerType() {
		return PlayerType.TypeNetMusic;
	}

	public NetUrlItem(Context context){
		this.context=context;
	}
	public NetUrlItem(String url2){
		this.url2=url2;
		LogUtils.logError("kuyin","play audio url:"+this.url2);
		context = null;
	}
	
	@Override
	public final boolean isRemote() {
		return true;
	}

	@Override
	public final String getFormat() {
		return url2;		
	}

	@Override
	public final boolean needsBuffering() {
		return true;
	}
	
	/**
	 * 是否是wap网络
	 */
	@Override
	public final boolean isWapConnection(){
		// Without a context the connection is assumed to be WAP.
		if(context == null) {
			return true;
		}
		String networkName = NetworkUtils.getNetworkName(context);
		if(networkName == null){
			// A null network name counts as Wifi, so the check returns false; a name such as "
			// CMWAP " is trimmed and lowercased to "cmwap" and returns true.
			networkName = "Wifi";
		}
		return networkName.trim().toLowerCase().contains("wap");
	}
}
