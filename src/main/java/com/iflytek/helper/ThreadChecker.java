/*
 * Guards code that must run on the Android main thread by throwing a RuntimeException with the
 * caller's message from any other thread.
 */
package com.iflytek.helper;

import android.os.Looper;

/**
 * 线程检查助手类
 * 
 */
public final class ThreadChecker {

    /**
     * 检查主线程，如果当前不在主线程中将抛出运行时异常
     * @param detailMessage
     */
    public static final void assertMainThread(String detailMessage) {
        // Threads without a Looper get null from myLooper, so they fail the check too.
        if(Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException(detailMessage);
        }
    }
}
