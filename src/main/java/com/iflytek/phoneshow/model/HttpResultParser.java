/*
 * Turns a raw response body into an instance of a given HttpResult subclass. fromByteArray copies
 * the body, gunzips it unless the API is in mock mode, and decodes it as UTF-8. parseResult then
 * maps the text with fastjson. Any failure gives null rather than an exception.
 */
package com.iflytek.phoneshow.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.iflytek.common.gzip.GzipUtils;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.http.ResultParser;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class HttpResultParser<T extends HttpResult> implements ResultParser<HttpResult> {
    private Class<?> resultClazz;

    public HttpResultParser(Class<?> clazz) {
        // Rejects HttpResult itself and any of its supertypes, such as Object.
        if (clazz.isAssignableFrom(HttpResult.class)) {
            throw new IllegalArgumentException("类[" + clazz.getName() + "]必须继承自BaseHttpResult");
        }
        resultClazz = clazz;
    }

    private String fromByteArray(byte[] data, long byteSize) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            if(data==null) {
            	return null;
            }
            // Uses byteSize bytes when it is positive, otherwise the whole array; a byteSize
            // larger than the array throws, and the method returns null.
            output.write(data, 0, (int)(byteSize>0 ? byteSize : data.length));
            // 非mock需要进行解压
            if  (!PhoneShowAPIImpl.isMock()) {
                try {
                    // If decompress throws, output still holds the raw bytes, which are then
                    // decoded unchanged.
                    output = GzipUtils.decompress(output);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            byte[] content = output.toByteArray();

            return new String(content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(output);
        }

        return null;
    }

    @Override
    public HttpResult parseResult(Request request,
                                  int retCode,
                                  long byteSize,
                                  byte[] data,
                                  Map headers) {

        // retCode and headers are not used; the result is null for an empty body or for JSON that
        // fails to map.
        HttpResult target = null;
        String retcontent = fromByteArray(data, byteSize);
        if (!TextUtils.isEmpty(retcontent)) {
            try {
            	Logger.getDefaultLogger().error("tracer", request.getUrl() + "\n" + "retcontent:" + retcontent);
                target = (HttpResult) JSON.parseObject(retcontent, resultClazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }
}
