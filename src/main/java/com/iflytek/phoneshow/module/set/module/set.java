package com.iflytek.phoneshow.module.set.module;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Parameters of the smartcall set request, which records show scid as set by the user.
 */
public class set extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 秀的ID */
    public String scid;

    /** "1" 本地秀和铃声, "2" 本地秀, "3" 我的网络秀(好友可见) */
    public String type;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return BaseSmartCallResult.class;
    }

    @Override
    public String getModule() {
        return "smartcall";
    }

    @Override
    public String getRequestName() {
        return "set";
    }
}
