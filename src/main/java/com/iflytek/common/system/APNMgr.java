package com.iflytek.common.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.Locale;

/**
 * Reads the access point (APN) of the active data connection: its name, whether it is a
 * "wap" (proxied) or "net" access point or wifi, and its proxy.
 */
public final class APNMgr {

    /**
     * Kind of the active access point.
     */
    public enum NetworkType {
        /** Direct internet access (wifi or a "net" APN), or no connection. */
        NET,
        /** A 2G "wap" APN behind an operator proxy (cmwap, ctwap). */
        WAP,
        /** A 3G "wap" APN behind an operator proxy (3gwap, uniwap). */
        _3GWAP
    }

    /**
     * The active access point.
     */
    public static final class ApnInfo {
        /** APN name such as "cmwap" or "3gnet"; "wifi" on wifi; null without a connection. */
        public String name;
        /** "wifi", "wap" or "net"; null without a connection. */
        public String apnType;
        /** Proxy host of the APN, null when it has none. */
        public String proxyHost;
        /** Proxy port of the APN, -1 when it has none. */
        public int proxyPort = -1;
    }

    private static APNMgr instance;

    private final ConnectivityManager connectivityManager;

    private APNMgr(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The single instance, built from the first context passed.
     */
    public static synchronized APNMgr getInstance(Context context) {
        if (instance == null) {
            instance = new APNMgr(context);
        }
        return instance;
    }

    /**
     * Describes the active connection; never null (the fields stay null without a connection).
     */
    public ApnInfo getApnInfo() {
        ApnInfo info = new ApnInfo();
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return info;
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            info.name = "wifi";
            info.apnType = "wifi";
            return info;
        }
        String extra = active.getExtraInfo();
        info.name = extra == null ? null : extra.toLowerCase(Locale.US);
        info.apnType = info.name != null && info.name.contains("wap") ? "wap" : "net";
        info.proxyHost = Proxy.getDefaultHost();
        info.proxyPort = Proxy.getDefaultPort();
        return info;
    }

    /**
     * Kind of the active access point: {@link NetworkType#_3GWAP} for 3gwap and uniwap,
     * {@link NetworkType#WAP} for other "wap" APNs, otherwise {@link NetworkType#NET}.
     */
    public NetworkType getNetworkType() {
        ApnInfo info = getApnInfo();
        if (!"wap".equals(info.apnType)) {
            return NetworkType.NET;
        }
        if (info.name.contains("3gwap") || info.name.contains("uniwap")) {
            return NetworkType._3GWAP;
        }
        return NetworkType.WAP;
    }
}
