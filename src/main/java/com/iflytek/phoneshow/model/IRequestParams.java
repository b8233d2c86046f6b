package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResult;

/**
 * Parameters of one server request. The public fields of an implementation are the request's
 * parameters; these methods say where it goes, how its reply is parsed and how it is cached.
 * They are kept out of the POST body (serialize = false).
 */
public interface IRequestParams {

    /**
     * The module part of the path: base url / module / request name.
     */
    @JSONField(serialize = false)
    String getModule();

    /**
     * The request name, the last part of the path.
     */
    @JSONField(serialize = false)
    String getRequestName();

    /**
     * The class the reply is parsed into.
     */
    @JSONField(serialize = false)
    Class<? extends HttpResult> getResultType();

    /**
     * One of BaseHttpRequest.USE_CACHE_METHOD_NONE, _PREV or _FAILED.
     */
    @JSONField(serialize = false)
    int getCacheMethod();

    /**
     * The key the last good reply is cached under.
     */
    @JSONField(serialize = false)
    String getCacheKey();

    /**
     * How long a cached reply stays valid in ms; 0 or less keeps it for ever.
     */
    @JSONField(serialize = false)
    long getCacheTimeout();
}
