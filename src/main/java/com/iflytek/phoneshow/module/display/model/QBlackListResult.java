/*
 * Result of a blacklist query carrying a string list; it counts as successful when the base check
 * passes or retcode is "2000".
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

public class QBlackListResult extends BaseSmartCallResult {
    public List<String> data;

    @Override
    @JSONField(serialize = false)
    public boolean requestSuc() {
        return super.requestSuc() || "2000".equals(retcode);
    }
}
