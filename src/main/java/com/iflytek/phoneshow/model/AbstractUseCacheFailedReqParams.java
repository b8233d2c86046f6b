package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.BaseHttpRequest;

/**
 * Parameters of a request whose last good reply is cached and served when the network fails.
 * Subclasses name the cache key.
 */
public abstract class AbstractUseCacheFailedReqParams implements IRequestParams {

    @JSONField(serialize = false)
    @Override
    public int getCacheMethod() {
        return BaseHttpRequest.USE_CACHE_METHOD_FAILED;
    }

    /**
     * By default a cached reply never expires.
     */
    @JSONField(serialize = false)
    @Override
    public long getCacheTimeout() {
        return -1;
    }
}
