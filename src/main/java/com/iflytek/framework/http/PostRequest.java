/*
 * Fixes the method to POST and sends whatever getPostContent returns as the raw body; subclasses
 * build that body.
 */
package com.iflytek.framework.http;

import com.android.volley.AuthFailureError;

/**
 * Post request base class.
 */
public abstract class PostRequest extends BaseHttpRequest {

    public PostRequest(String url, HttpRequestListener l, String requestName) {
        super(Method.POST, url, l, requestName);
    }

    public abstract byte[] getPostContent();

    @Override
    public byte[] getBody() throws AuthFailureError {
        return getPostContent();
    }

}
