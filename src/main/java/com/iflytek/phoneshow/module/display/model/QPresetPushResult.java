/*
 * Result type for q_presetpush: the list of presetpush items plus the string rv.
 */
package com.iflytek.phoneshow.module.display.model;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

public class QPresetPushResult extends BaseSmartCallResult {
    public List<presetpush> data;
    public String rv;
}
