package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.a.b;
import com.iflytek.framework.http.HttpResult;

import java.io.Serializable;

public class BaseSmartCallResult extends HttpResult implements Serializable {
    public String retcode;

    public String retdesc;

    @Override
    @b(d = false)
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
