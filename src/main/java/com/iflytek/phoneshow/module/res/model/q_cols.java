/*
 * Parameters for the smartcall q_cols request, whose reply is parsed as QColsResult; the class
 * also supplies its own cache key and timeout.
 */
package com.iflytek.phoneshow.module.res.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractUseCacheFailedReqParams;

public class q_cols extends  AbstractUseCacheFailedReqParams{

    // 渠道名称
    public String cn;
    // 产品ID
    public String pi;
    public String v; //版本号
    // 应用名称
    public String an;
    // 设备ID
    public String di;

    @Override
    public String getModule() {

        return "smartcall";
    }

    @Override
    public String getRequestName() {

        return "q_cols";
    }

    public q_cols(){
    }

    @JSONField(serialize = false)
    @Override
    public Class<? extends HttpResult> getResultType() {

        return QColsResult.class;
    }

    @JSONField(serialize = false)
    @Override
    public String getCacheKey() {
        // The key uses only version, channel and product id, so requests that differ only in an or
        // di share an entry. For example, v "1.0", cn "abc", pi "p" gives "q_cols:1.0:abc:p", and
        // a null field appears as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("q_cols:");
        sb.append(v);
        sb.append(":");
        sb.append(cn);
        sb.append(":");
        sb.append(pi);
        return sb.toString();
    }

    @JSONField(serialize = false)
    @Override
    public long getCacheTimeout() {

        return -1;
    }

}
