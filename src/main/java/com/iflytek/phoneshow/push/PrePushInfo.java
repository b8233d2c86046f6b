package com.iflytek.phoneshow.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.utility.StringUtils;

import java.io.Serializable;
import java.util.Random;

public class PrePushInfo implements Serializable
{

	public String title;
	public String description;
	public PushContent custom_content;

	/**
	 * The screen to open above home when the splash is started with this push; a preset push names
	 * none, so null (an empty intent resolves to no activity and the splash would fail to start it).
	 */
	public Intent getActivityIntent(){
	    return null;
	}

	/**
	 * 通知栏点击动作
	 */
	@JSONField(serialize = false)
	public PendingIntent getPendingIntentOrReceiver(Context ctx){
		PendingIntent pendingIntent = null;
		if(custom_content!=null && !StringUtils.isEmpty(custom_content.id)){
			Intent it = new Intent(PushMessageTransitReceiver.BROADCAST_ATION);
			it.putExtra("msg", this);
			pendingIntent = PendingIntent.getBroadcast(ctx, getPendingIntentId(),
					it,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	/**
	 * 通知栏移除动作
	 */
	@JSONField(serialize = false)
	public PendingIntent getDeletePendingIntent(Context ctx){
		PendingIntent pendingIntent = null;
		if(custom_content!=null && !StringUtils.isEmpty(custom_content.id)){
			Intent it = new Intent(PushMessageTransitReceiver.BROADCAST_DELETE_ATION);
			it.putExtra("msg", this);
			pendingIntent = PendingIntent.getBroadcast(ctx, getPendingIntentId(),
					it,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	@JSONField(serialize = false)
	public int getPendingIntentId(){
		int id = 0;
		if(custom_content!=null
				&& StringUtils.isNotEmpty(custom_content.id)){
			try{
				id = Integer.parseInt(custom_content.id);
			}catch(Exception e){
				id = new Random().nextInt(9999);
			}
		}else{
			id = new Random().nextInt(9999);
		}
		return id;
	}
}
