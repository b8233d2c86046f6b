/*
 * Request parameters for the s_usr_adv call in module common, carrying contact details, title,
 * desc and system fields. The reply is parsed as a plain BaseSmartCallResult.
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

public class s_usr_adv extends AbstractNoneCacheRequestParams{
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;
    public String contact;
    public String contacttype;
    public String tp;
    public String desc;
    public String title;
    public String systp;
    public String sysv;
    public String ntp;
    public String pm;

    @Override
    @JSONField(serialize = false)
    public Class<? extends HttpResult> getResultType() {
        return BaseSmartCallResult.class;
    }

    @Override
    @JSONField(serialize = false)
    public String getModule() {
        return "common";
    }

    @Override
    @JSONField(serialize = false)
    public String getRequestName() {
        return "s_usr_adv";
    }
}
