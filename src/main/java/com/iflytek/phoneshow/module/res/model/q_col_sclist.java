package com.iflytek.phoneshow.module.res.model;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.BasePageRequestParams;

/**
 * Parameters of the smartcall q_col_sclist request: one page (px) of the shows in column id.
 */
public class q_col_sclist extends BasePageRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 栏目ID */
    public String id;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return SmartCallResListResult.class;
    }

    @Override
    public String getModule() {
        return "smartcall";
    }

    @Override
    public String getRequestName() {
        return "q_col_sclist";
    }
}
