/*
 * Request parameters for the q_presetpush call in module common. The reply is parsed as
 * QPresetPushResult, which carries the presetpush list and an rv string.
 */
package com.iflytek.phoneshow.module.display.model;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

public class q_presetpush extends AbstractNoneCacheRequestParams {
    public String an;

    public String cn;

    public String pi;

    public String v;

    public String di;

    public String rv;

    public String systp;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return QPresetPushResult.class;
    }

    @Override
    public String getModule() {
        return "common";
    }

    @Override
    public String getRequestName() {
        return "q_presetpush";
    }
}
