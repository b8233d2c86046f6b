/*
 * Volley GET request for streamed audio whose outcome depends only on the HTTP status. On 200 or
 * 206 it hands the whole body to a result listener in one start, data, complete sequence. On any
 * other status it returns an error for the error listener. Volley's normal delivery step is left
 * empty, so these listener calls made while parsing are the only way the body reaches callers.
 */
package com.iflytek.http;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 流播放器请求：只根据返回状态码判断结果，数据交由结果监听器接收
 * 
 * <p/>
 * Exception Note: none
 */
public final class StreamAudioRequest extends Request {

    private ResultListener mResultListener;

    public StreamAudioRequest(String url,Response.ErrorListener errorListener,ResultListener resultListener) {
        super(Method.GET, url, errorListener);
        // A null listener is only logged; the request is still built, and parseNetworkResponse
        // then skips the listener calls.
        if(resultListener == null) {Log.e("StreamAudioPlayer","ResultListener不能为NULL");}
        setResultListener(resultListener);
        // Tagging the request with itself lets a request queue cancel exactly this request by tag.
        setTag(this);
        
    }

    /**
     * Sets the listener that receives the response body.
     */
    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    @Override
    protected final void deliverResponse(Object response) {
        // do nothing
    }

    @Override
    protected final Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        // A 206 reply is passed to onStart as true, marking partial content; the body arrives as a
        // single chunk, so the chunk length and the total length are the same value.
        if(200 == response.statusCode || 206 == response.statusCode ) {
            if (mResultListener != null) {
                mResultListener.onStart(206 == response.statusCode, response.headers.get("Content-Type"));
                mResultListener.onData(response.data, response.data.length, response.data.length);
                mResultListener.onComplete();
            }
            return Response.success(Boolean.TRUE, HttpHeaderParser.parseCacheHeaders(response));
        }else if(413 == response.statusCode) {
            // Cancelled first, so Volley skips delivering this error to the error listener.
            cancel();
            return Response.error(new VolleyError("目标文件过大，使用分片下载..."));
        }
        return Response.error(new VolleyError("未处理的返回结果..."));
    }
}
