package com.iflytek.framework.http;

/**
 * Cached results also arrive with errorType 0. A PREV cache result is marked as not final.
 */
public interface HttpRequestListener {
    /**
     * @param errorType 0 成功, 1 失败, 2 超时
     */
    public void onRequestResponse(HttpResult result, int errorType);
}
