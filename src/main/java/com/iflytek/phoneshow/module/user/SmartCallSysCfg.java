package com.iflytek.phoneshow.module.user;

import java.io.Serializable;

/**
 * A user's counters: how many shows the user has bought and how many works uploaded. Serializable
 * so it can travel in the "user_cg_update" broadcast.
 */
public class SmartCallSysCfg implements Serializable {
    /** 已购买的秀的数量 */
    public String buycnt;

    /** 上传的作品数量 */
    public String diycnt;
}
