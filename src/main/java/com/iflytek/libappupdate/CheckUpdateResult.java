package com.iflytek.libappupdate;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Reply of q_check: whether a newer version exists, where to get it and what to tell the user.
 */
public class CheckUpdateResult extends BaseSmartCallResult {
    /** 升级类型: "0" 无需升级, "1" 强制升级, "2" 可选升级 */
    public String uptp;

    /** 安装包地址 */
    public String url;

    /** 升级提示 */
    public String tips;
}
