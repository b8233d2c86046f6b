package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.module.init.cfg;

import java.util.List;

/**
 * Parameters of the user m_userconfig request, which stores the given user configuration entries.
 */
public class m_userconfig extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 配置项, 如 k "smartcall:userconfig", v 为 OpenNet 的 JSON */
    public List<cfg> cfgs;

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
        return "m_userconfig";
    }
}
