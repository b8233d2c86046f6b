package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Parameters of the user m_muser request, which changes the logged-in user's profile; empty fields are left unchanged.
 */
public class m_muser extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 星座, STARS 的下标 */
    public String constellation;

    public String phone;

    /** 性别, SEXS 的下标 */
    public String sex;

    /** 昵称 */
    public String usnm;

    /** 头像地址 */
    public String pic;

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
        return "m_muser";
    }
}
