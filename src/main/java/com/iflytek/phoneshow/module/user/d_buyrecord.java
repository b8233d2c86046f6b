package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Parameters of the user d_buyrecord request, which removes show scid from the user's bought list.
 */
public class d_buyrecord extends AbstractNoneCacheRequestParams {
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
        return BaseSmartCallResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "d_buyrecord";
    }
}
