/*
 * Turns a preset push broadcast into a notification. It accepts only actions starting with
 * "push.send." that carry a presetpush under "info" with non-empty id and content. It parses that
 * content as JSON into a PrePushInfo and posts the title and description through NotifyManager,
 * with the click intent built by PrePushInfo.
 */
package com.iflytek.phoneshow.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.module.display.model.presetpush;
import com.iflytek.phoneshow.notify.NotifyManager;

public class PrePushReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) return;
            String action = intent.getAction();
            String brdPrefix = "push.send.";
            presetpush pp = (presetpush) intent.getSerializableExtra("info");
            // Any failed check ends silently; for example, action "push.send.a" with empty content
            // posts nothing.
            if (!StringUtils.isNotEmpty(action) || !action.startsWith(brdPrefix)
            		|| pp == null
            		|| StringUtils.isEmpty(pp.id) || StringUtils.isEmpty(pp.content)) {
                return;
            }
            PrePushInfo info = JSONObject.parseObject(pp.content, PrePushInfo.class);
            if (info==null) return;
            String title = "";
            if (StringUtils.isNotEmpty(info.title)) {
            	title = info.title;
            }
            String text = "";
            if (StringUtils.isNotEmpty(info.description)) {
            	text = info.description;
            }
            // Nothing is posted only when both texts are empty; if just one is empty it is passed
            // on as "".
            if (StringUtils.isEmpty(title) && StringUtils.isEmpty(text)) return;
            // The click intent is null when custom_content or its id is empty.
            NotifyManager.startPrePushNotify(context, title,title, text, info.getPendingIntentOrReceiver(context),null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
