package com.iflytek.phoneshow.module.pay;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the smartcall q_order request, which asks for the state of order orderid; the
 * reply is parsed into MVOrderInfoResult.
 */
public class q_order extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 订单号 */
    public String orderid;

    /** 支付方式 */
    public String paytype;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return MVOrderInfoResult.class;
    }

    @Override
    public String getModule() {
        return "smartcall";
    }

    @Override
    public String getRequestName() {
        return "q_order";
    }
}
