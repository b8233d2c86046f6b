package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Parameters of the user s_vcode request, which has a sign-in code sent to phone by SMS.
 */
public class s_vcode extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;

    /** 手机号 */
    public String phone;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return BaseSmartCallResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "s_vcode";
    }
}
