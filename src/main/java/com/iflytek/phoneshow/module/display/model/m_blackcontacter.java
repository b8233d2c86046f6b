/*
 * Request parameters for the m_blackcontacter call in module common, which sends the numbers in
 * bphone together with a type. The reply is parsed as a plain BaseSmartCallResult.
 */
package com.iflytek.phoneshow.module.display.model;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

public class m_blackcontacter extends AbstractNoneCacheRequestParams {
    public static final String TYPE_ADD = "0";
    public static final String TYPE_REMOVE = "1";

    public String an;

    public String cn;

    public String pi;

    public String v;

    public String di;

    public String usid;
    // TYPE_ADD 或 TYPE_REMOVE

    public String type;

    /**
     * Defaults to "0", the same default q_blacklist uses.
     */
    public String biztype = "0";
    // 黑名单联系人列表

    public List<String> bphone;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return BaseSmartCallResult.class;
    }

    @Override
    public String getModule() {
        return "common";
    }

    @Override
    public String getRequestName() {
        return "m_blackcontacter";
    }
}
