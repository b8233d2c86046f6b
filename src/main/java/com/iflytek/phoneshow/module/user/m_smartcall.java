package com.iflytek.phoneshow.module.user;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

/**
 * Parameters of the user m_smartcall request, which adds an uploaded work to the user's works; the reply, MSmartcallResult, carries the new show id.
 */
public class m_smartcall extends AbstractNoneCacheRequestParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;

    /** 作品名称 */
    public String name;

    /** 类型: "1" 视频, "2" 图片 */
    public String type;

    /** 已上传文件的地址, 以 "|" 分隔 */
    public String rsurl;

    /** 铃声编号 */
    public String ringno;

    /** 作品的本地唯一标识, 原样返回 */
    public String token;

    @Override
    public Class<? extends HttpResult> getResultType() {
        return MSmartcallResult.class;
    }

    @Override
    public String getModule() {
        return "user";
    }

    @Override
    public String getRequestName() {
        return "m_smartcall";
    }
}
