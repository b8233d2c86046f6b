/*
 * Volley drives the request: the constructor fixes the URL and the form fields, and Volley reads
 * them through getParams and getHeaders. It parses the reply bytes in parseNetworkResponse and
 * hands a parsed result to deliverResponse, which passes it to the callback's onSuccess. A parse
 * failure or a network error goes to the callback's errorListener instead, which calls onFailure.
 */
package com.iflytek.phoneshow.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.phoneshow.config.URLConfig;
import com.iflytek.http.HeaderSettable;
import com.iflytek.phoneshow.domain.BaseResultJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A call-show service request: a form POST of the service's parameters, the channel and the host
 * app's user fields to the service root + "/" + service name. The reply is JSON parsed into a
 * BaseResultJson (gunzipped first when the server says Content-Encoding gzip).
 */
public class PhoneShowStringRequest extends Request<BaseResultJson> implements HeaderSettable {

    private final PhoneShowHttpCallBack callBack;
    private final Map<String, String> params;
    private Map<String, String> headers;

    public PhoneShowStringRequest(ServiceValuePair serviceValuePair, String baseUrl, PhoneShowHttpCallBack callBack) {
        // The callback's private errorListener is reachable here because an enclosing class sees
        // its nested class's private members.
        super(Method.POST, baseUrl + "/" + serviceValuePair.getServiceName(), callBack.errorListener);
        this.callBack = callBack;
        // The service's parameters are copied, so adding the common fields leaves the
        // ServiceValuePair unchanged. They go in first, so channel and the user fields, put later,
        // replace a service parameter of the same name.
        params = new LinkedHashMap<String, String>(serviceValuePair.getParams());
        params.put("channel", URLConfig.channel);
        params.putAll(URLConfig.userInfo);
        // Replies are not stored in Volley's cache, so a call is never answered from it.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * Sets the map that getHeaders returns, so headers put into it are sent with the request.
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without setHeaders, Volley's default headers are sent.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<BaseResultJson> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // Every header is checked and names are compared ignoring case, so a gzip
            // Content-Encoding is honoured however the server spells it.
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                if ("Content-Encoding".equalsIgnoreCase(header.getKey()) && "gzip".equalsIgnoreCase(header.getValue())) {
                    data = gunzip(data);
                }
            }
            // The charset comes from Content-Type and is UTF-8 when none is given.
            String text = new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            BaseResultJson result = JSON.parseObject(text, BaseResultJson.class);
            // A null parse result is reported as a parse error instead of being delivered to
            // onSuccess.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Bad gzip data, an unknown charset or malformed JSON all end here, and the error
            // reaches onFailure.
            return Response.error(new ParseError(e));
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the copy; the input is closed
            // even if decompressing fails midway.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    @Override
    protected void deliverResponse(BaseResultJson response) {
        callBack.onSuccess(response);
    }

    /**
     * Receives the reply of a PhoneShowStringRequest, or the error that stopped it.
     */
    public static abstract class PhoneShowHttpCallBack {

        protected Context mContext;

        private final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure(error);
            }
        };

        public PhoneShowHttpCallBack(Context context) {
            mContext = context;
        }

        public abstract void onSuccess(BaseResultJson resultJson);

        public abstract void onFailure(VolleyError error);
    }
}
