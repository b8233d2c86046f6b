package com.iflytek.phoneshow.module.set.module;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.module.pay.MVOrderInfoResult;

/**
 * Parameters of the smartcall buy request, which buys show scid before it is set. The reply,
 * parsed into MVOrderInfoResult, carries the order to pay, or no order when nothing is owed.
 */
public class buy extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 秀的ID */
    public String scid;

    /** 设置类型: "1" 本地秀和铃声, "2" 本地秀, "3" 网络秀 */
    public String settype;

    /** 资源来源, 取自秀的 ressrc */
    public String ressrc;

    public String fee;

    /** 支付方式: "0" 微信, "1" 支付宝, "2" 其它 */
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
        return "buy";
    }
}
