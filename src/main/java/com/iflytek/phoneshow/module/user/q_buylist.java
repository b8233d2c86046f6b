package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.BasePageRequestParams;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;

/**
 * Parameters of the user q_buylist request: one page (px) of the shows the user has bought.
 */
public class q_buylist extends BasePageRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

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
        return "q_buylist";
    }
}
