/*
 * Subclasses supply only the module, request name and result type; the three cache getters here
 * stay fixed and are left out of the POST body.
 */
package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.BaseHttpRequest;

/**
 * Parameters of a request whose reply is never cached.
 */
public abstract class AbstractNoneCacheRequestParams implements IRequestParams {

    @JSONField(serialize = false)
    @Override
    public int getCacheMethod() {
        return BaseHttpRequest.USE_CACHE_METHOD_NONE;
    }

    @JSONField(serialize = false)
    @Override
    public String getCacheKey() {
        return null;
    }

    @JSONField(serialize = false)
    @Override
    public long getCacheTimeout() {
        // Under the IRequestParams rule, a timeout of 0 or less means a cached reply never
        // expires.
        return -1;
    }
}
