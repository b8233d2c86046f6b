package com.iflytek.phoneshow.module.res.model;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

/**
 * Reply of q_cols: the catalogue columns in display order.
 */
public class QColsResult extends BaseSmartCallResult {
    public List<SmartCallColInfo> data;
}
