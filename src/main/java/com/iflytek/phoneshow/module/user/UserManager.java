package com.iflytek.phoneshow.module.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, across restarts and for every process, the logged-in user, that user's counters, the
 * local show (shown on calls when the caller has no network show) and each user's network show.
 * Login, logout and counter changes are announced with the broadcasts "loginsuc", "logout" and
 * "user_cg_update".
 */
public class UserManager {
    private static final String FILE_NAME = "user.info";
    private static final String KEY_USER = "user";
    private static final String KEY_LOCAL_SHOW = "local.show";
    private static final String KEY_NET_SHOW = "net.show:";
    private static final String KEY_SYS_CFG = "sys.cfg:";

    private static volatile UserManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private UserManager(Context context) {
        this.context = context;
        preferences = MultiprocessSharedPreferences.getSharedPreferences(context, FILE_NAME);
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean write(String key, Object value) {
        return preferences.edit().putString(key, JSON.toJSONString(value)).commit();
    }

    /**
     * Returns the logged-in user, or null when nobody is logged in.
     */
    public MatrixUser getUserInfo() {
        return read(KEY_USER, MatrixUser.class);
    }

    /**
     * Whether a user is logged in.
     */
    public boolean isLogin() {
        MatrixUser user = getUserInfo();
        return user != null && !TextUtils.isEmpty(user.userid);
    }

    /**
     * Returns the logged-in user's id (sent as usid), or null when nobody is logged in.
     */
    public String getUsid() {
        MatrixUser user = getUserInfo();
        return user == null ? null : user.userid;
    }

    /**
     * Stores the user's account and profile.
     */
    public void saveUserInfo(MatrixUser user) {
        write(KEY_USER, user);
    }

    /**
     * Stores the user who has just logged in and sends the "loginsuc" broadcast; isAutoLogin
     * travels in its extra "isAutoLogin".
     */
    public void saveUserInfoAndNotify(MatrixUser user, boolean isAutoLogin) {
        saveUserInfo(user);
        Intent intent = new Intent("loginsuc");
        intent.putExtra("isAutoLogin", isAutoLogin);
        context.sendBroadcast(intent);
    }

    /**
     * Logs the user out and sends the "logout" broadcast.
     */
    public void clearUserInfo() {
        preferences.edit().remove(KEY_USER).commit();
        context.sendBroadcast(new Intent("logout"));
    }

    /**
     * Returns the counters of user userid, zero counters when none are stored yet, or null
     * without a user id.
     */
    public SmartCallSysCfg getUserSysCfg(String userid) {
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        SmartCallSysCfg cfg = read(KEY_SYS_CFG + userid, SmartCallSysCfg.class);
        if (cfg == null) {
            cfg = new SmartCallSysCfg();
            cfg.buycnt = "0";
            cfg.diycnt = "0";
        }
        return cfg;
    }

    /**
     * Returns the logged-in user's counters, or null when nobody is logged in.
     */
    public SmartCallSysCfg getCurUserSysCfg() {
        return getUserSysCfg(getUsid());
    }

    /**
     * Stores the logged-in user's counters and sends them in the "user_cg_update" broadcast
     * (extra "bc_user_cfg"). Does nothing when nobody is logged in.
     */
    public void saveCurUserSysCfg(SmartCallSysCfg cfg) {
        String usid = getUsid();
        if (TextUtils.isEmpty(usid) || cfg == null) {
            return;
        }
        write(KEY_SYS_CFG + usid, cfg);
        Intent intent = new Intent("user_cg_update");
        intent.putExtra("bc_user_cfg", cfg);
        context.sendBroadcast(intent);
    }

    /**
     * Stores the local show. Returns whether it was saved.
     */
    public boolean setLocalShow(NetShowBean show) {
        return write(KEY_LOCAL_SHOW, show);
    }

    /**
     * Returns the local show, or null when none is set.
     */
    public NetShowBean getLocalShow() {
        return read(KEY_LOCAL_SHOW, NetShowBean.class);
    }

    /**
     * Returns the local show if its files are still on disk, else null.
     */
    public NetShowBean getLocalShowIfExists() {
        NetShowBean show = getLocalShow();
        return show != null && show.isLocalShowExists() ? show : null;
    }

    /**
     * Stores show as the network show of user usid.
     */
    public void setNetShow(NetShowBean show, String usid) {
        if (!TextUtils.isEmpty(usid)) {
            write(KEY_NET_SHOW + usid, show);
        }
    }

    /**
     * Returns the network show of user usid, or null.
     */
    public NetShowBean getNetShow(String usid) {
        return TextUtils.isEmpty(usid) ? null : read(KEY_NET_SHOW + usid, NetShowBean.class);
    }

    /**
     * Returns the logged-in user's network show, or null.
     */
    public NetShowBean getCurUserNetShow() {
        return getNetShow(getUsid());
    }

    /**
     * Returns the show ids (scid) in use: the local show's and the logged-in user's network
     * show's.
     */
    public Set<String> getShowIds() {
        Set<String> ids = new HashSet<String>();
        NetShowBean local = getLocalShow();
        if (local != null && !TextUtils.isEmpty(local.scid)) {
            ids.add(local.scid);
        }
        NetShowBean net = getCurUserNetShow();
        if (net != null && !TextUtils.isEmpty(net.scid)) {
            ids.add(net.scid);
        }
        return ids;
    }
}
