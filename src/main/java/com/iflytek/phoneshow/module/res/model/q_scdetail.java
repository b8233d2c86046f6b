package com.iflytek.phoneshow.module.res.model;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the smartcall q_scdetail request, which asks for one show; the reply is parsed
 * into QScDetailResult.
 */
public class q_scdetail extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 秀的ID */
    public String scid;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return QScDetailResult.class;
    }

    @Override
    public String getModule() {
        return "smartcall";
    }

    @Override
    public String getRequestName() {
        return "q_scdetail";
    }
}
