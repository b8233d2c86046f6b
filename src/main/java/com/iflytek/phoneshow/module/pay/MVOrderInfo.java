package com.iflytek.phoneshow.module.pay;

import java.io.Serializable;

/**
 * An order for a show, with the fields the WeChat pay request needs.
 */
public class MVOrderInfo implements Serializable {

    /** 订单号 */
    public String orderid;

    /** 订单状态: 1 待支付, 2 已支付, 3/4 其它 */
    public int state;

    public String partnerid;

    public String prepayid;

    /** 对应微信支付的 package */
    public String pkg;

    public String noncestr;

    public String timestamp;

    public String sign;
}
