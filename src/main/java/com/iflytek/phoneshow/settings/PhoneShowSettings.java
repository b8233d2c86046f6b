/*
 * Stores the app's display and update switches in a multiprocess shared-preferences file named
 * settings, behind a lazily created singleton. Each setter writes with apply. Changing an update
 * switch also broadcasts ACTION_NETWORK_SETTINGS_CHANGED. Missing keys fall back to defaults:
 * every show switch is on, and updates are enabled on Wi-Fi and off on mobile data. The private
 * network switch is stored per user by appending the uid to its key.
 */
package com.iflytek.phoneshow.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.iflytek.utility.StringUtils;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;

/**
 * 飞来设置类
 * Class name : PhoneShowSettings.java
 */
public class PhoneShowSettings {

    /**
     *  网络展示（在线推荐，私人定制）开关改变的action
     */
    public static final String ACTION_NETSHOW_SHOWSWITCH_CHANGED = "ps.showswitch.changed";
    /**
     *  网络展示（在线推荐，私人定制）开关改变的action的extra里取开关状态value的key
     */
    public static final String KEY_NETSHOW_SHOWSWITCH = "switch";

    /**
     * Sent by setCanUpdate without extras, so receivers must call isCanUpdate to read the new
     * value.
     */
    public static final String ACTION_NETWORK_SETTINGS_CHANGED = "ps.netw.set.changed";

    private static final String SETTINGS_FILE_NAME = "settings";
    /**
     * 飞来最高更新模式
     */
    private static final String KEY_MODE = "update.mode";
    private static final String KEY_UPDATE_ENABLED_WIFI = "update.wifi";
    private static final String KEY_UPDATE_ENABLED_PHONENET = "update.net";

    private static final String KEY_LOCAL_SHOW_SWITCH = "localshow.switch";
    private static final String KEY_TANET_SHOW_SWITCH = "ta.netshow.switch";
    private static final String KEY_MYNET_SHOW_SWITCH = "my.netshow.switch";
    private static final String KEY_BLACK_LIST = "show.black.list";

    private SharedPreferences sharedPreferences;
    
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PhoneShowSettings instance;
    
    /**
     * 手动更新模式
     */
    public final static int MODE_MANUAL = 1;
    /**
     * 自动更新模式
     */
    public final static int MODE_AUTO = 2;
    
    private PhoneShowSettings(Context context) {
        // The application context is kept and later used by sendBroadcast in setCanUpdate.
        this.context = context.getApplicationContext();
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context.getApplicationContext(), SETTINGS_FILE_NAME);
    }
    
    /**
     * Lazy singleton. The application context of the first call is kept, and later arguments are ignored.
     */
    public static PhoneShowSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneShowSettings.class) {
                if (instance == null) {
                    instance = new PhoneShowSettings(context);
                }
            }
        }
        return instance;
    }

    public boolean isCanUpdate(boolean wifi)
    {
        String key = wifi ? KEY_UPDATE_ENABLED_WIFI : KEY_UPDATE_ENABLED_PHONENET;
        // The default equals the flag: true for Wi-Fi and false for mobile data, so with nothing
        // stored, updates are allowed only on Wi-Fi.
        boolean defValue = wifi;
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void setCanUpdate(boolean wifi, boolean enabled) {
        String key = wifi ? KEY_UPDATE_ENABLED_WIFI : KEY_UPDATE_ENABLED_PHONENET;

        sharedPreferences.edit().putBoolean(key, enabled).apply();
        // The broadcast is sent on every call, even when the stored value did not change.
        Intent broadcast = new Intent(ACTION_NETWORK_SETTINGS_CHANGED);
        context.sendBroadcast(broadcast);
    }

    /**
     * 本地展示开关是否开启
     * @return true:开启 false:关闭
     */
    public boolean isLocalShowOn() {
        return sharedPreferences.getBoolean(KEY_LOCAL_SHOW_SWITCH, true);
    }

    /**
     * 设置本地展示开关状态
     * @param on true:开启 false:关闭
     */
    public void setLocalShowSwitch(boolean on) {
        sharedPreferences.edit().putBoolean(KEY_LOCAL_SHOW_SWITCH, on).apply();
    }

    /**
     * 在线推荐开关是否开启
     * @return true:开启 false:关闭
     */
    public boolean isTaNetShowOn() {
        return sharedPreferences.getBoolean(KEY_TANET_SHOW_SWITCH, true);
    }

    /**
     * 设置在线推荐开关状态
     * @param on true:开启 false:关闭
     */
    public void setTaNetShowSwitch(boolean on) {
        sharedPreferences.edit().putBoolean(KEY_TANET_SHOW_SWITCH, on).apply();
    }

    /**
     * 私人编辑开关是是否开启
     * @param uid 用户的ID（如手机号）
     * @return true:开启 false:关闭
     */
    public boolean isMyNetShowOn(String uid) {
        // The key is the base key plus the uid; for example, uid "123" reads my.netshow.switch123.
        // An empty uid reports on without reading anything.
        if (!StringUtils.isEmpty(uid)) {
            return sharedPreferences.getBoolean(KEY_MYNET_SHOW_SWITCH + uid, true);
        }
        return true;
    }

    /**
     * 设置私人编辑开关状态
     * @param on true:开启 false:关闭
     */
    public void setMyNetShowSwitch(boolean on, String uid) {
        // An empty uid is ignored, so nothing is stored and isMyNetShowOn keeps returning true for
        // it.
        if (!StringUtils.isEmpty(uid)) {
            sharedPreferences.edit().putBoolean(KEY_MYNET_SHOW_SWITCH + uid, on).apply();
        }
    }

}
