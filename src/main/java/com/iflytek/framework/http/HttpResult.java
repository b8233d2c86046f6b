package com.iflytek.framework.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * Base of every parsed server reply. BaseHttpRequest links each result back to the request that
 * produced it, so a listener can tell replies apart, and hands over the request's tag map.
 */
public abstract class HttpResult {

    /**
     * False only for a cached result delivered before the network reply.
     */
    private transient boolean finalResult;

    private transient Object tag;

    private transient Map<String, Object> tagMap;

    private transient BaseHttpRequest httpRequest;

    /**
     * Whether the server accepted the request.
     */
    public abstract boolean requestSuc();

    /**
     * Marks the result as the final one (network) or as an earlier cached one.
     */
    public void setFinalResult(boolean finalResult) {
        this.finalResult = finalResult;
    }

    /**
     * Stores the request's tag.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Stores the request's key/value tags, read back through {@link #getTag(String)}.
     */
    public void setTagMap(Map<String, Object> tagMap) {
        this.tagMap = tagMap;
    }

    /**
     * Returns the value the request stored under key, or null.
     */
    public Object getTag(String key) {
        return tagMap == null ? null : tagMap.get(key);
    }

    /**
     * Links the result to the request that produced it.
     */
    public void setHttpRequest(BaseHttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    /**
     * Returns the request that produced this result.
     */
    @JSONField(serialize = false)
    public BaseHttpRequest getHttpRequest() {
        return httpRequest;
    }
}
