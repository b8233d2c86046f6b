/*
 * Fills shared identity fields (version, channel, product, device, user, app) into any request
 * params object by reflection. Every value except the user id is loaded once from the app or
 * PhoneShowAPIImpl and held in a static field. Field lookups are cached per class and field name.
 * A sentinel marks names the class lacks, so repeated calls skip the failed reflection.
 */
package com.iflytek.phoneshow.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.iflytek.common.system.AppVersionUtils;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.module.user.UserManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartCallReqParamsUtils {

    /**
     * Lazily filled caches. A null or empty value counts as not loaded, so its source is asked
     * again on the next call.
     */
    private static String version;
    private static String appid;
    private static String channel;
    private static String androidID;
    private static String productID;

    private static String an;
    /**
     * Field names looked up on each params class; each one maps to a single getter in
     * setCommonParams.
     */
    private static final String[] COMMON_PARAMS = new String[]{
            "v", "cn", "pi", "di", "usid", "a", "an"
    };

    public static final String getVersion(Context context) {
        if (TextUtils.isEmpty(version)) {
            version = AppVersionUtils.getAppVersion(context);
        }
        return version;
    }

    public static final String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = PhoneShowAPIImpl.getChannelId();
        }
        return channel;
    }

    public static final String getProductID() {
        if (TextUtils.isEmpty(productID)) {
            productID = PhoneShowAPIImpl.getProductId();
        }
        return productID;
    }

    public static final String getAndroidID(Context context) {
        if (TextUtils.isEmpty(androidID)) {
            // Reads the device's Android ID setting through the content resolver; later calls
            // reuse the stored value.
            androidID = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidID;
    }

    public static final String getAppid() {
        if (TextUtils.isEmpty(appid)) {
            appid = PhoneShowAPIImpl.getAppid();
        }
        return appid;
    }

    public static final String getAn() {
        if (TextUtils.isEmpty(an)) {
            an = PhoneShowAPIImpl.getAn();
        }
        return an;
    }

    /**
     * 反射缓存
     */
    private static final Object INVALID_FIELD_VALUE = new Object();

    /**
     * Keys are "className:fieldName", and each value is either the accessible Field or
     * INVALID_FIELD_VALUE. ConcurrentHashMap lets several threads fill the map; a race at worst
     * repeats one lookup.
     */
    private static final Map<String, Object> fieldCache = new ConcurrentHashMap<String, Object>();

    /**
     * 将通用的参数自动填充到post或get请求的数据里。
     */
    public static <T> void setCommonParams(T requestParams, Context context) {
        Class<?> clazz = requestParams.getClass();
        //使用class.getname作为缓存键
        String clsName = clazz.getName();
        for (String fieldName : COMMON_PARAMS) {
            Field field = null;
            String key = clsName + ":" + fieldName;
            Object fo = fieldCache.get(key);
            if (fo == null) {
                try {
                    // getDeclaredField sees only fields declared on the exact class, so a common
                    // field inherited from a superclass is treated as missing.
                    field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    fieldCache.put(key, field);
                } catch (Exception e) {
                    // 没有该通用参数，标记为无效，下次不用再查询
                    fieldCache.put(key, INVALID_FIELD_VALUE);
                    continue;
                }
            } else if (fo == INVALID_FIELD_VALUE) {
                // 前面查询时，发现没有该通用字段，直接跳过
                continue;
            } else {
                field = (Field) fo;
            }
            String paramValue = null;
            if ("v".equals(fieldName)) {
                paramValue = getVersion(context);
            } else if ("cn".equals(fieldName)) {
                paramValue = getChannel();
            } else if ("pi".equals(fieldName)) {
                paramValue = getProductID();
            } else if ("di".equals(fieldName)) {
                paramValue = getAndroidID(context);
            } else if ("usid".equals(fieldName)) {
                UserManager manager = UserManager.getInstance(context);
                paramValue = manager.getUsid();
            } else if ("a".equals(fieldName)) {
                paramValue = getAppid();
            } else if ("an".equals(fieldName)) {
                paramValue = getAn();
            }
            try {
                // If setting the field fails, for example when its type cannot hold a String, the
                // field keeps its old value and nothing is reported.
                field.set(requestParams, paramValue);
            } catch (Exception e) {
            }
        }
    }
}
