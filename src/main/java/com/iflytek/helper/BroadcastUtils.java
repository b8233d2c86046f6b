/*
 * Static helpers for broadcasts: send one with an action-only Intent, register a receiver for
 * several actions at once, and test whether an Intent carries an action.
 */
package com.iflytek.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.common.util.ArrayUtil;

/**
 * 广播助手类
 * 
 */

public final class BroadcastUtils {

    /**
     * 发送广播
     * 
     * @param context
     * @param action
     */
    public static final void sendBroadcast(Context context, String action) {
        // A null context makes the send a silent no-op; the Intent carries only the action, with
        // no extras or target component.
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }
    
    /**
     * 注册广播接收者
     * @param context
     * @param receiver
     * @param action
     */
    public static final void registerReceiver(Context context,
            BroadcastReceiver receiver, String... action) {
        // Nothing is registered when ArrayUtil reports the action list empty; otherwise one filter
        // holds every given action, so a single registration covers them all.
        if (!ArrayUtil.isEmpty(action)) {
            IntentFilter intentFilter = new IntentFilter();
            for (String _action : action) {
                intentFilter.addAction(_action);
            }
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 判断是否是一个action的消息
     * 
     * @param intent
     * @return
     */
    public static final boolean hasAction(Intent intent) {
        // False both for a null Intent and for one built without an action.
        return (intent != null) && (intent.getAction() != null);
    }
}
