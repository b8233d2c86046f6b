package com.iflytek.phoneshow.module.init;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

/**
 * Reply of a configuration query: the key/value entries in data.
 */
public class QcfgsResult extends BaseSmartCallResult {
    public List<cfg> data;
}
