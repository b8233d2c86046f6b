/*
 * Request parameters for the q_blacklist call in module common. QNetcardPresenter fills the common
 * fields through SmartCallReqParamsUtils and reads the reply as QBlackListResult.
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractUseCacheFailedReqParams;

public class q_blacklist extends AbstractUseCacheFailedReqParams {
    public String an;
    public String cn;
    public String pi;
    public String v;
    public String di;
    public String usid;
    public String biztype = "0";

    /**
     * The serialize = false annotations keep these getters out of the fastjson request body, so
     * only the public fields are sent.
     */
    @JSONField(serialize = false)
    @Override
    public String getCacheKey() {
        return null;
    }

    @JSONField(serialize = false)
    @Override
    public Class<? extends HttpResult> getResultType() {
        return QBlackListResult.class;
    }

    @JSONField(serialize = false)
    @Override
    public String getModule() {
        return "common";
    }

    @JSONField(serialize = false)
    @Override
    public String getRequestName() {
        return "q_blacklist";
    }
}
