package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.module.init.QcfgsResult;

/**
 * Parameters of the user q_userconfig request, which asks for the configuration entries of user
 * usid (those m_userconfig stores, and the user's counters); the reply is parsed into
 * QcfgsResult.
 */
public class q_userconfig extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return QcfgsResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "q_userconfig";
    }
}
