/*
 * Holds a personalised show's play addresses, ring number and channel filter, and answers whether
 * the show is free and whether it applies to a given channel.
 */
package com.iflytek.phoneshow.module.res;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * SmartCall 个性化设置的信息
 */
public class SmartCallInfo extends SmartCallBaseInfo {

    /**
     * 秀秀播放地址列表
     */
    public List<String> rsurl;

    /**
     * 个性化片源播放地址
     */
    public String ringurl;

    /**
     * 铃声编号
     */
    public String ringno;

    /**
     * 支持的渠道, 如果为空或0, 所有渠道都显示, 否则为以|分隔的渠道列表.
     */
    public String channels;

    /**
     * Kept out of fastjson output so that the getter-style isFree is not written as a property.
     */
    @JSONField(serialize = false)
    public boolean isFree() {
        return (1 == ptype || 4 == ptype);
    }

    @JSONField(serialize = false)
    public boolean containsChannel(String channel) {
        boolean ret = false;

        // 空或 0 标识所有的渠道
        if (TextUtils.isEmpty(channels) || "0".equals(channels) || "0|".equals(channels)) {
            ret = true;
        } else {
            if (!TextUtils.isEmpty(channel)) {
                // With channels "a|b", channel "b" matches and "c" does not; once the list is
                // restricted, an empty channel matches nothing. The bar is escaped because split
                // takes a regex.
                String[] channelArray = channels.split("\\|");
                ret = false;
                for (String str : channelArray) {
                    if (str == channel || str.equals(channel)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

}
