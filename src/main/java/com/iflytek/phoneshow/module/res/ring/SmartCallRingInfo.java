/*
 * Serializable record of one ring: its id, name, singer, duration text and two audio addresses, as
 * listed in QRingListResult data.
 */
package com.iflytek.phoneshow.module.res.ring;

import java.io.Serializable;

public class SmartCallRingInfo implements Serializable {

    /**
     * 标识ID
     */
    public String id;

    /**
     * 铃声名称
     */
    public String name;

    /**
     * 歌手
     */
    public String singer;

    /**
     * 时间长度
     */
    public String duration;

    /**
     * 音频地址
     */
    public String audiourl;

    /**
     * AAC地址
     */
    public String aacurl;
}
