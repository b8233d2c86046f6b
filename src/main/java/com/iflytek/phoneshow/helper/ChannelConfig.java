/*
 * Holds one channel's settings, either parsed from an underscore-separated string or taken from
 * fixed defaults flagged by isDefault.
 */
package com.iflytek.phoneshow.helper;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;

/**
 * 渠道配置数据
 */
public class ChannelConfig {

	public String appId;//应用唯一标识
	
	public String channel;//渠道id
	
	public String sunFlowerAppKey;//向日葵统计配置
	
	public String sunFlowerChannel;//向日葵统计配置
	
	private boolean isDefault;//是否默认值
	
	private ChannelConfig(String appId, String channel, String sunFlowerAppKey, String sunFlowerChannel, boolean isDefault) {
		super();
		this.appId = appId;
		this.channel = channel;
		this.sunFlowerAppKey = sunFlowerAppKey;
		this.sunFlowerChannel = sunFlowerChannel;
		this.isDefault = isDefault;
	}
	
	public static final ChannelConfig parse(String info){
		ChannelConfig data = null;
		if(!StringUtils.isEmpty(info)){
			//appid_channelid_sunFlowerAppKey_sunFlowerChannel
			String[] tmps = info.split("_");
			// Exactly four parts are needed: "a_b_c_d" gives appId a, channel b and so on. Because
			// split drops trailing empty strings, "a_b_c_" gives three parts, and any extra
			// underscore gives five; both cases return null.
			if(ArrayUtil.size(tmps) == 4){
				data = new ChannelConfig(tmps[0], tmps[1], tmps[2], tmps[3], false);
			}
		}
		return data;
	}
	
	public static final ChannelConfig getDefault(){
		return new ChannelConfig("YOUR_APP_ID", "7130", "YOUR_SUNFLOWER_APP_KEY", "YingYongBao", true);
	}

	@Override
	public String toString() {
		return "ChannelConfig{appId='" + appId + "', channel='" + channel + "', sunFlowerAppKey='" + sunFlowerAppKey
				+ "', sunFlowerChannel='" + sunFlowerChannel + "', isDefault=" + isDefault + "}";
	}
}
