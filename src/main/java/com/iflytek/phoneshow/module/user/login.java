package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the user login request: signs in with phone and the code sent to it by s_vcode;
 * the reply (MatrixUserResult) carries the user, whose userid is the usid of later requests.
 */
public class login extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;

    /** 手机号 */
    public String phone;

    /** 短信验证码 */
    public String code;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return MatrixUserResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "login";
    }
}
