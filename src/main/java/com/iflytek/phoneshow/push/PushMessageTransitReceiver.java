/*
 * Handles taps on push notifications built by PrePushInfo. For the click action it reads the
 * PrePushInfo from the "msg" extra and branches on custom_content.mst; any other action, including
 * the delete action, is ignored. Code 3 opens a web URL. Codes 2, 4, 2001 and 2002 start the
 * client through SplashActivity with the message when it is not running, and only code 2 also acts
 * when the client is already running.
 */
package com.iflytek.phoneshow.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.notify.NotificationStartClientActivity;

public class PushMessageTransitReceiver extends BroadcastReceiver {

	public static final String BROADCAST_ATION = "com.iflytek.android.pushservice.action.notification.CLICK_smartcall";
	public static final String BROADCAST_DELETE_ATION = "com.iflytek.android.pushservice.action.notification.DELETE_smartcall";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (BROADCAST_ATION.equals(intent.getAction())) {
			PrePushInfo msg = (PrePushInfo) intent
					.getSerializableExtra("msg");
			if (msg == null) {
				return;
			}
			PushContent custom_content = msg.custom_content;
			if (custom_content == null) {
				return;
			}
			if ("2".equals(custom_content.mst)) {// 启动客户端
				if (!PhoneShowAPIImpl.isClientRunning()) {
					// 启动客户端
					startClientWithMsg(ctx, msg);
				} else {
					//不启动客户端
					Intent i = new Intent(ctx, NotificationStartClientActivity.class);
					// NEW_TASK is needed because a receiver's context is not an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(i);
				}
			} else if ("3".equals(custom_content.mst)) {// 打开页面
			    String url = custom_content.b.u;
				if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
					if(!url.startsWith("http://") && !url.startsWith("https://")){
						url = "http://" + url;
					}
					Intent intent1 = new Intent();
					intent1.setAction(Intent.ACTION_VIEW);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setData(Uri.parse(url));
					ctx.startActivity(intent1);
				}
			} else if ("4".equals(custom_content.mst)) {
				if (!PhoneShowAPIImpl.isClientRunning()) {
					// 启动客户端
					startClientWithMsg(ctx, msg);
				} else {
					String url = custom_content.b.u;
					if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
						// 客户端已运行时不做处理
					}
				}
			}else if ("2001".equals(custom_content.mst)) {
	               if (!PhoneShowAPIImpl.isClientRunning()) {
	                   startClientWithMsg(ctx, msg);
	               }
			}else if ("2002".equals(custom_content.mst)) {
			       if (!PhoneShowAPIImpl.isClientRunning()) {
			           startClientWithMsg(ctx, msg);
			       }
			}
		}
	}
	
	/**
	 * Launches SplashActivity by class name in this app's package as a new task, passing the whole
	 * message under "msg".
	 */
	public void startClientWithMsg(Context ctx,PrePushInfo msg){
		Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClassName(ctx.getPackageName(),
                "com.iflytek.phoneshow.app.SplashActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("msg", msg);
        ctx.startActivity(i);
	}
	
}
