/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a payment request,
 * filled from the order the app's server made.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Asks WeChat to pay a prepaid order.
 */
public class PayReq extends BaseReq {
    /** The app's WeChat app id. */
    public String appId;
    /** The merchant id. */
    public String partnerId;
    /** The prepay id of the order. */
    public String prepayId;
    /** The package value of the order. */
    public String packageValue;
    /** The random string the signature was made with. */
    public String nonceStr;
    /** The time stamp the signature was made with. */
    public String timeStamp;
    /** The server's signature over the fields above. */
    public String sign;
}
