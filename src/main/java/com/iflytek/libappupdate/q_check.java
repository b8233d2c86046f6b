package com.iflytek.libappupdate;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the common q_check request, which asks whether a newer version than v exists; the
 * reply is parsed into CheckUpdateResult.
 */
public class q_check extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return CheckUpdateResult.class;
    }

    @Override
    public String getModule() {
        return "common";
    }

    @Override
    public String getRequestName() {
        return "q_check";
    }
}
