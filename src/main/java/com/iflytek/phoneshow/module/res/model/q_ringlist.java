/*
 * Parameters for the smartcall q_ringlist request, carrying client identity plus page size ps and
 * page number px; the reply is parsed as QRingListResult.
 */
package com.iflytek.phoneshow.module.res.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

public class q_ringlist extends AbstractNoneCacheRequestParams {

    /** 渠道名称 */
    public String cn;

    /** 产品ID */
    public String pi;

    /** 版本号 */
    public String v;

    /** 应用名称 */
    public String an;

    /** 设备ID */
    public String di;

    /**
     * 每页提取多少条记录
     */
    public String ps;

    /**
     * 页数
     */
    public int px;

    /**
     * The serialize=false flags keep these accessors out of fastjson output, so only the fields
     * above are written.
     */
    @JSONField(serialize = false)
    @Override
    public String getModule() {

        return "smartcall";
    }

    @JSONField(serialize = false)
    @Override
    public String getRequestName() {

        return "q_ringlist";
    }

    @JSONField(serialize = false)
    @Override
    public Class<? extends HttpResult> getResultType() {

        return QRingListResult.class;
    }

}
