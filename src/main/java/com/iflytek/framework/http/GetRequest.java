/*
 * Fixes the method to GET; subclasses still supply the parser and the error result.
 */
package com.iflytek.framework.http;

/**
 * Get request base class.
 */
public abstract class GetRequest extends BaseHttpRequest {

    public GetRequest(String url, HttpRequestListener l, String requestName) {
        super(Method.GET, url, l, requestName);
    }
}
