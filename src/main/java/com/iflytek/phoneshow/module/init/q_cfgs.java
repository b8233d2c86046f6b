package com.iflytek.phoneshow.module.init;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the common q_cfgs request, which asks for the runtime configuration; the reply
 * is parsed into QcfgsResult.
 */
public class q_cfgs extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;

    /**
     * The configuration set asked for; "0" is the client's runtime configuration.
     */
    public String type;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return QcfgsResult.class;
    }

    @Override
    public String getModule() {
        return "common";
    }

    @Override
    public String getRequestName() {
        return "q_cfgs";
    }
}
