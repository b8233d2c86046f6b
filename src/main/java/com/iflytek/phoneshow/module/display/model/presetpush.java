/*
 * Serializable preset push item with id, content and type, active between the text times stime and
 * etime.
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.DateUtil;

import java.io.Serializable;

public class presetpush implements Serializable{
    public String id;

    public String content;

    public String type;

    public String stime;

    public String etime;

    /**
     * Starts at 0 and is not part of the time window.
     */
    public long showedTime = 0L;

    @JSONField(serialize = false)
    public long getStartTime() {
        return DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", stime);
    }

    @JSONField(serialize = false)
    public long getEndTime() {
        return DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", etime);
    }
}
