package com.iflytek.phoneshow.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

/**
 * Keeps the runtime configuration the server sends (q_cfgs), across restarts, and answers the
 * share, help and download addresses and the free-version flag from it. Keys it reads:
 * "shareroot" (root of share pages), "advurl" (help page), "appdownurl" (app download page) and
 * "freeversion" ("1" = every show is free). The first two fall back to the defaults the host app
 * gives.
 */
public class ConfigDao {
    private static final String FILE_NAME = "runtime.config";
    private static final String KEY_SHARE_ROOT = "shareroot";
    private static final String KEY_ADV_URL = "advurl";
    private static final String KEY_APP_DOWNLOAD_URL = "appdownurl";
    private static final String KEY_FREE_VERSION = "freeversion";

    private static ConfigDao instance;

    private SharedPreferences preferences;

    private ConfigDao() {
    }

    public static synchronized ConfigDao getInstance() {
        if (instance == null) {
            instance = new ConfigDao();
        }
        return instance;
    }

    /**
     * Opens the stored configuration; returns this for chaining.
     */
    public synchronized ConfigDao init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME,
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }
        return this;
    }

    private String getConfig(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }

    /**
     * Stores one configuration entry from the server; a null value removes it.
     */
    public void addConfig(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * The address of the help and feedback page.
     */
    public String getAdvUrl() {
        String url = getConfig(KEY_ADV_URL);
        return TextUtils.isEmpty(url) ? PhoneShowAPIImpl.getDefaultAdvUrl(null) : url;
    }

    /**
     * The address where the app can be downloaded, or null when the server sent none.
     */
    public String getAppDownloadUrl() {
        return getConfig(KEY_APP_DOWNLOAD_URL);
    }

    /**
     * Whether this is the free version, in which every show is free.
     */
    public boolean isFreeVersion() {
        return "1".equals(getConfig(KEY_FREE_VERSION));
    }

    /**
     * The share page of show scid shared by user usid: the share root with the query parameters
     * scid and usid (each left out when null).
     */
    public String getShareUrl(Context context, String scid, String usid) {
        init(context);
        String root = getConfig(KEY_SHARE_ROOT);
        if (TextUtils.isEmpty(root)) {
            root = PhoneShowAPIImpl.getDefaultShareRoot(null);
        }
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(root).buildUpon();
        if (scid != null) {
            builder.appendQueryParameter("scid", scid);
        }
        if (usid != null) {
            builder.appendQueryParameter("usid", usid);
        }
        return builder.build().toString();
    }

    /**
     * The share page of user usid's network show; with a null scid it is the user's own page,
     * used to invite friends.
     */
    public String getShareNetShowUrl(Context context, String scid, String usid) {
        return getShareUrl(context, scid, usid);
    }
}
