package com.iflytek.libframework.phone.state;

import android.content.BroadcastReceiver;

/**
 * 电话状态接收器基类
 */
public abstract class BasePhoneStateReceiver extends BroadcastReceiver {
}
