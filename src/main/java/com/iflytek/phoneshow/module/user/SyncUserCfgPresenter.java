package com.iflytek.phoneshow.module.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libdaemonprocess.DaemonTask;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.init.QcfgsResult;
import com.iflytek.phoneshow.module.init.cfg;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

/**
 * Startup task that fetches the logged-in user's configuration (q_userconfig): the entry
 * "smartcall:userconfig" (OpenNet) sets the "show my network show" switch, and the entry
 * "smartcall:syscfg" (SmartCallSysCfg) replaces the user's counters. Nothing is done when nobody
 * is logged in.
 */
public class SyncUserCfgPresenter implements HttpRequestListener, DaemonTask {

    private static final String KEY_USER_CONFIG = "smartcall:userconfig";
    private static final String KEY_SYS_CFG = "smartcall:syscfg";

    private SmartCallGetRequest<q_userconfig> request;
    private Context context;
    private String usid;

    @Override
    public void doTaskAsync(Context context) {
        this.context = context.getApplicationContext();
        if (null != request) {
            request.cancel();
            request = null;
        }
        usid = UserManager.getInstance(context).getUsid();
        if (usid == null || usid.length() == 0) {
            return;
        }
        q_userconfig params = new q_userconfig();
        SmartCallReqParamsUtils.setCommonParams(params, context);
        request = new SmartCallGetRequest<q_userconfig>(SIDManager.getSID(context), this, params);
        request.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult result, int code) {
        if (0 != code || null == result || !result.requestSuc()) {
            return;
        }
        UserManager userManager = UserManager.getInstance(context);
        // A reply for a user who is no longer logged in is dropped.
        if (!usid.equals(userManager.getUsid())) {
            return;
        }
        QcfgsResult cfgsResult = (QcfgsResult) result;
        if (cfgsResult.data == null) {
            return;
        }
        for (cfg item : cfgsResult.data) {
            if (item == null || item.k == null || item.v == null) {
                continue;
            }
            try {
                if (KEY_USER_CONFIG.equals(item.k)) {
                    OpenNet openNet = JSON.parseObject(item.v, OpenNet.class);
                    if (openNet != null && openNet.opennet != null) {
                        PhoneShowSettings.getInstance(context).setMyNetShowSwitch("1".equals(openNet.opennet), usid);
                    }
                } else if (KEY_SYS_CFG.equals(item.k)) {
                    SmartCallSysCfg sysCfg = JSON.parseObject(item.v, SmartCallSysCfg.class);
                    if (sysCfg != null) {
                        userManager.saveCurUserSysCfg(sysCfg);
                    }
                }
            } catch (Exception e) {
                // A malformed value leaves that setting as it was.
            }
        }
    }
}
