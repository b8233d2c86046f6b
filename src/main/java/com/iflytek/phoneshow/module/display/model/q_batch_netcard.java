package com.iflytek.phoneshow.module.display.model;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

import java.util.List;

/**
 * Parameters of the smartcall q_batch_netcard request, which asks for the network show cards of
 * the given phone numbers; the reply is parsed into QBatchNetcardResult.
 */
public class q_batch_netcard extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 要查询的号码 */
    public List<String> phones;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return QBatchNetcardResult.class;
    }

    @Override
    public String getModule() {
        return "smartcall";
    }

    @Override
    public String getRequestName() {
        return "q_batch_netcard";
    }
}
