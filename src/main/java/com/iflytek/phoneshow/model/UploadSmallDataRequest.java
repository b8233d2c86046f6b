/*
 * Wraps a ByteArrayUploadRequest to send a small byte array to the phone-show API. The constructor
 * builds the URL, with selected params as query parameters, and a parser for the result type.
 * start attaches the bytes and queues the request, and cancelUpload or ondestory cancel it by tag.
 * Call start after construction and before any cancel, because cancelling matches the tag that
 * start sets.
 */
package com.iflytek.phoneshow.model;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.iflytek.utility.StringUtils;
import com.iflytek.http.upload.ByteArrayUploadRequest;
import com.iflytek.http.upload.UploadCallback;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

import java.lang.reflect.Field;

/**
 * 利用ByteArrayUploadRequest上传小数据,要求上传内容为字节流
 */
public class UploadSmallDataRequest {

    private static final String[] KEYS = new String[]{
            "t", "usid", "url", "index", "total", "fmt"
    };

    private ByteArrayUploadRequest smallHttpUploader;

    /**
     * @param requestParams 请求参数以及文件描述
     * @param callback      上传状态回调
     * @param resultType    返回结果的类型
     */
    public UploadSmallDataRequest(IRequestParams requestParams, UploadCallback callback, Class resultType) {
        String url =  buildUrl(requestParams);
        HttpResultParser resultParser = new HttpResultParser(resultType);
        smallHttpUploader = new ByteArrayUploadRequest<>(url, callback, resultParser);
    }

    /**
     * @param data    上传的小数据
     */
    public void start(Context context, byte[] data) {
        // The body is set on the single shared request object, so calling start again replaces the
        // data of the same request.
        smallHttpUploader.body = data;
        RequestQueue queue = ByteArrayUploadRequest.getRequestQueue(context.getApplicationContext());
        // Tagging the request with itself lets cancelAll match exactly this upload.
        smallHttpUploader.setTag(smallHttpUploader);
        // The start notification is posted to the request's handler before the request joins the
        // queue.
        smallHttpUploader.handler.post(new ByteArrayUploadRequest.StartNotifier(smallHttpUploader));
        queue.add(smallHttpUploader);
    }

    public void cancelUpload() {
        ByteArrayUploadRequest.requestQueue.cancelAll(smallHttpUploader);
    }

    public void ondestory() {
        if (smallHttpUploader != null) {
            ByteArrayUploadRequest.requestQueue.cancelAll(smallHttpUploader);
            // Nulling the uploader makes a second ondestory call do nothing.
            smallHttpUploader = null;
        }
    }

    public static String buildUrl(IRequestParams requestParams) {
        String moduleString = requestParams.getModule();
        String actionString = requestParams.getRequestName();
        String baseUrl = PhoneShowAPIImpl.getBaseUrl();

        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(baseUrl);

        if (baseUrl.endsWith("/") == false) {
            sbUrl.append("/");
        }
        sbUrl.append(moduleString);
        if (moduleString.endsWith("/") == false) {
            sbUrl.append("/");
        }
        sbUrl.append(actionString);
        Uri.Builder uriBuilder = Uri.parse(sbUrl.toString()).buildUpon();

        Class cls = requestParams.getClass();

        // Only the listed KEYS are sent. Each is read from a field declared on the params' own
        // class and cast to String, and null or empty values are left out. A missing or
        // inaccessible field prints a stack trace and is skipped.
        for (String key : KEYS) {
            try {
                Field field = cls.getDeclaredField(key);
                String value = (String) field.get(requestParams);
                if (StringUtils.isNotEmpty(value)) {
                    uriBuilder.appendQueryParameter(key, value);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return uriBuilder.build().toString();
    }
}
