/*
 * Fetches runtime configuration as key-value pairs and stores each pair in ConfigDao. doTaskAsync
 * fills a q_cfgs parameter object and starts a SmartCallGetRequest with this object as its
 * listener, so the reply arrives in onRequestResponse.
 */
package com.iflytek.phoneshow.module.init;

import android.content.Context;

import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libdaemonprocess.DaemonTask;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;

public class QueryConfigPresenter implements HttpRequestListener, DaemonTask {

    private SmartCallGetRequest<q_cfgs> request;

    @Override
    public void doTaskAsync(Context context) {
        // An earlier request that is still held is cancelled and dropped first, so only the newest
        // request is tracked.
        if (null != request) {
            request.cancel();
            request = null;
        }

        q_cfgs cfgsRequestParams = new q_cfgs();
        Logger.getDefaultLogger().error("XXX", "开始请求运行时配置");
        cfgsRequestParams.type = "0";
        SmartCallReqParamsUtils.setCommonParams(cfgsRequestParams, context);
        request = new SmartCallGetRequest<q_cfgs>(SIDManager.getSID(context), this, cfgsRequestParams);
        request.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult result, int code) {
        Logger.getDefaultLogger().error("devlog", "请求运行时配置完成: " + result);
        // Storing needs code 0, a non-null result and reported success; otherwise ConfigDao is
        // left unchanged.
        if (0 == code && null != result && result.requestSuc()) {
            ConfigDao configDao = ConfigDao.getInstance();
            QcfgsResult qcfgsResult = (QcfgsResult) result;
            if (qcfgsResult.data != null) {
                for (cfg configItem : qcfgsResult.data) {
                    // Null items and null keys are skipped; a null value is still stored with its
                    // key.
                    if (configItem != null && configItem.k != null) {
                        configDao.addConfig(configItem.k, configItem.v);
                    }
                }
            }
            Logger.getDefaultLogger().error("XXX", "请求运行时配置成功");
        }
    }
}
