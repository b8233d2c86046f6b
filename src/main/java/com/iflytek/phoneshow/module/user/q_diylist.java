package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;

/**
 * Parameters of the user q_diylist request: one page (px) of the works the user has uploaded.
 */
public class q_diylist extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 页号, 从0开始 */
    public int px;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return SmartCallResListResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "q_diylist";
    }
}
