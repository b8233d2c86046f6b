package com.iflytek.framework.http.bean;

import com.iflytek.framework.http.HttpResult;

/**
 * <p/>
 * Class Note: 通用回复数据
 * <p/>
 * Exception Note: none
 */
public final class ResultBean extends HttpResult {

    /**
     * 回复状态 ，“success”标识成功
     */
    public String status = null;

    /**
     * 回复消息
     */
    public String message = null;

    /**
     * 回复数据
     */
    public String data = null;

    /**
     * Success only when status equals "success", ignoring case; a null status counts as failure.
     */
    @Override
    public final boolean requestSuc() {
        return "success".equalsIgnoreCase(status);
    }
}
