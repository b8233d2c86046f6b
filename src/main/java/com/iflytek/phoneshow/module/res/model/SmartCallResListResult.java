package com.iflytek.phoneshow.module.res.model;

import com.iflytek.phoneshow.model.BaseSmartCallPageResult;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;

import java.util.ArrayList;

/**
 * One page of shows, the reply of q_col_sclist, q_buylist and q_diylist.
 */
public class SmartCallResListResult extends BaseSmartCallPageResult {
    public ArrayList<SmartCallBaseInfo> data;
}
