/*
 * Base response with retcode and retdesc; a request counts as successful only when retcode is
 * "0000", and requestSuc is kept out of JSON output.
 */
package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;

import java.io.Serializable;

public class BaseSmartCallResult extends HttpResult implements Serializable {
    public String retcode;

    public String retdesc;

    @Override
    @JSONField(serialize = false)
    public boolean requestSuc() {
        return "0000".equals(retcode);
    }

    @Override
    public String toString() {
        return "BaseSmartCallResult{" +
                "retcode='" + retcode + '\'' +
                ", retdesc='" + retdesc + '\'' +
                '}';
    }
}
