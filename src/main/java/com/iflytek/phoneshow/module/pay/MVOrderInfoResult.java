package com.iflytek.phoneshow.module.pay;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Reply of buy and q_order: the order, or no order when nothing has to be paid.
 */
public class MVOrderInfoResult extends BaseSmartCallResult {
    public MVOrderInfo data;
}
