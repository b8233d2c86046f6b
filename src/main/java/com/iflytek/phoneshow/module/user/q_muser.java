package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the user q_muser request, which asks for the account and profile of user usid;
 * the reply is parsed into MatrixUserResult.
 */
public class q_muser extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return MatrixUserResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "q_muser";
    }
}
