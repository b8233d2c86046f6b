/*
 * Builds the JSON body for batched statistics uploads: init caches device and app identifiers
 * once, and buildLogBody wraps each batch of BaseStat records as {"cm": common fields, "log":
 * records}. init must run before buildLogBody, because the cached fields and mContext are only set
 * there. PhoneShowApplication creates and initialises one instance in the background service
 * process and hands it to StatConfig.
 */
package com.iflytek.phoneshow.app;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.system.AppVersionUtils;
import com.iflytek.common.system.MacAddressUtils;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.system.PermissionUtils;
import com.iflytek.kystatistic.StatConfig;
import com.iflytek.kystatistic.domain.BaseStat;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;

import java.util.ArrayList;

public class DefaultLogBuilder implements StatConfig.LogBodyBuilder {


    private String mMacAddr; //MAC地址
    private Context mContext;
    private String userAgent;
    private String imsi;//sim卡芯片号
    private String imei;//设备IMEI
    private String appVersion;//app的版本号
    private String androidId;
    private String uid;

    /**
     * Reads IMSI and IMEI only when the phone state permission is granted, so without it both stay
     * null. The user agent joins manufacturer, model and product with '|' and ends with the
     * Android release, for example 'Maker|ModelX|prod|Android7.0'.
     */
    public void init(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (PermissionUtils.hasPhoneStatePermission(context)) {
            imsi = tm.getSubscriberId();
            imei = tm.getDeviceId();
        }
        userAgent = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.PRODUCT + "|Android"+ Build.VERSION.RELEASE;
        appVersion = AppVersionUtils.getAppVersion(context);
        mMacAddr = MacAddressUtils.getMacAddress(context);
        // Keeps the application context rather than the passed one, so holding it does not keep an
        // activity alive.
        mContext = context.getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        androidId  = Settings.System.getString(cr, Settings.System.ANDROID_ID);
    }

    @Override
    public String buildLogBody(ArrayList<BaseStat> logs) {
        String body = null;
        try {

            JSONArray logArray = new JSONArray();
            // A null or empty batch still yields a body, with an empty "log" array.
            if(logs!=null && !logs.isEmpty()){
                logArray.addAll(logs);
            }

            JSONObject common = new JSONObject();
            MatrixUser userInfo = UserManager.getInstance(PhoneShowAPI.getApplicationContext()).getUserInfo();
            // Account fields are added only when UserManager has a logged-in user; otherwise the
            // common block carries only device fields.
            if (userInfo != null) {
                common.put("acc", userInfo.phone);
                common.put("acctp", "1");
                common.put("aid",userInfo.userid);
            }
            common.put("di", androidId);
            common.put("imsi", imsi);
            common.put("imei", imei);
            common.put("ops", "2");
            common.put("apv", appVersion);
            common.put("mac", mMacAddr);
            common.put("ua", userAgent);
            common.put("appcode", BuildConfig.appcode);
            common.put("osid", "Android");
            // Network type is recomputed on each call: "2" when Wi-Fi is connected, and "3" in
            // every other case, including no connection.
            if (NetworkUtils.isWifiConnected(mContext)) {
                common.put("net", "2");
            }else{
                common.put("net", "3");
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cm", common);
            jsonObject.put("log",logArray);

            body = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }catch(OutOfMemoryError ex){
            ex.printStackTrace();
        }
        return body;
    }
}
