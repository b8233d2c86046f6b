/*
 * Shows toasts from any thread. Every overload ends in showCustomTranslucentToast(Context, String,
 * int). That method shows the toast at once on the main thread and otherwise posts it to a Handler
 * on the main looper. Overloads without a context use the application context from
 * PhoneShowAPIImpl. A null context or an empty message shows nothing.
 */
package com.iflytek.phoneshow.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

/**
 * 弹出提示工具类
 * 所有弹出提示，都放在此类中，统一管理
 */
public class ToastMaker {

    public static void showShortToast(String message) {

        // If PhoneShowAPIImpl returns no application context, the null check further down drops
        // the message.
        showCustomTranslucentToast(PhoneShowAPIImpl.getApplicationContext(), message, Toast.LENGTH_SHORT);
    }


    public static void showShortToast(int messageId) {

        showCustomTranslucentToast(PhoneShowAPIImpl.getApplicationContext(), messageId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String message) {
        showCustomTranslucentToast(PhoneShowAPIImpl.getApplicationContext(), message, Toast.LENGTH_LONG);
    }


    public static void showLongToast(int messageId) {
        showCustomTranslucentToast(PhoneShowAPIImpl.getApplicationContext(), messageId, Toast.LENGTH_LONG);
    }

    /**
     * 在主线程显示 toast,如果在子线程中调用将会将Toast切换到主线程显示
     *
     * @param message
     */
    public static void showToastInUiThread(final Activity activity,
                                           final String message) {
        if (activity == null)
            return;
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showCustomTranslucentToast(activity, message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 在主线程显示 toast,如果在子线程中调用将会将Toast切换到主线程显示
     *
     * @param activity,messageId
     */
    public static void showToastInUiThread(final Activity activity,
                                           final int messageId) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Goes through the two-argument overload, so the duration is always LENGTH_SHORT.
                showCustomTranslucentToast(activity, messageId);
            }
        });
    }


    /* ********************************************** 自定义显示 Toast 接口 *********************************************** */
    public static void showCustomTranslucentToast(final Context context, final int stringId) {
        // The string id is resolved on the calling thread, before any switch to the main thread.
        showCustomTranslucentToast(context, context.getResources().getString(stringId), android.widget.Toast.LENGTH_SHORT);
    }

    public static void showCustomTranslucentToast(final String message) {
        showCustomTranslucentToast(PhoneShowAPIImpl.getApplicationContext(), message, android.widget.Toast.LENGTH_SHORT);
    }

    public static void showCustomTranslucentToast(final Context context, final int stringId, final int duration) {
        showCustomTranslucentToast(context, context.getResources().getString(stringId), duration );
    }

    public static void showCustomTranslucentToast(final Context context, final String message, final int duration) {
        if(context != null){
            // A thread without a looper has a null myLooper, which also differs from the main
            // looper and so takes the posting branch.
            if(Looper.myLooper() == Looper.getMainLooper()){
                showToast(context, message, duration);
            } else {
                // A new Handler is made on each call; context, message and duration are captured
                // as finals for the posted task.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context, message, duration);
                    }
                });
            }
        }
    }


    /**
     * 展示Toast
     * @param context 上下文
     * @param message 展示的消息内容
     * @param duration 展示的时间，有Toast.LENGTH_SHORT Toast.LENGTH_LONG
     */
    private static void showToast(Context context, String message, int duration){

            // Null or empty messages are dropped here silently, even after being posted to the
            // main thread.
            if(context == null || TextUtils.isEmpty(message)){
                return;
            }

            Toast toast = Toast.makeText(context,message,duration);
            toast.show();
    }
}
