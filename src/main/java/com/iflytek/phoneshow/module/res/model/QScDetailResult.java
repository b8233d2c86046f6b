package com.iflytek.phoneshow.module.res.model;

import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.module.res.SmartCallInfo;

/**
 * Reply of q_scdetail: the full description of one show.
 */
public class QScDetailResult extends BaseSmartCallResult {
    public SmartCallInfo data;
}
