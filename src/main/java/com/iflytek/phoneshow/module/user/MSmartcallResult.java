package com.iflytek.phoneshow.module.user;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * Reply of m_smartcall: the id of the new show, and the token the request carried.
 */
public class MSmartcallResult extends BaseSmartCallResult {
    /** 新作品的秀ID (scid), 为空表示失败 */
    public String id;

    /** 请求中的 token */
    public String token;
}
