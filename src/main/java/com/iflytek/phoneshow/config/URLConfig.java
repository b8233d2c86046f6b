package com.iflytek.phoneshow.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the call-show service (the number-location database and call-show lookups) and the
 * values every call-show request carries: the channel and the host app's user fields.
 */
public class URLConfig {
    private static final String BASE_URL = "http://callshow.example/CallShowApi";

    /**
     * The host app's channel, set through PhoneShowAPI.configChannel.
     */
    public static String channel = "";

    /**
     * The host app's user fields, set through PhoneShowAPI.configUserMap.
     */
    public static final Map<String, String> userInfo = new HashMap<String, String>();

    /**
     * The root of the call-show service.
     */
    public static String getTestBaseUrl() {
        return BASE_URL;
    }

    /**
     * The service that answers the latest number-location database version and its file.
     */
    public static String getTelNoVersionUrl() {
        return "telno/version";
    }

    /**
     * The service that answers a call-show user.
     */
    public static String getCallShowUser() {
        return "callshow/user";
    }

    /**
     * The service that answers a call-show show.
     */
    public static String getCallShowShow() {
        return "callshow/show";
    }
}
