/*
 * Builds encrypted HTTP POST requests for the phone-show API. The URL is base, module and action
 * with no query string. The params object is serialized to JSON, AES-encrypted with a key derived
 * from this request's own t and f header values, then gzip-compressed as the body. The constructor
 * has to run before getPostContent, because it shortens timestamp, and the key derivation depends
 * on that.
 */
package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.gzip.GzipUtils;
import com.iflytek.common.util.AesEncryptor;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.PostRequest;
import com.iflytek.http.ResultParser;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class SmartCallPostRequest<T extends IRequestParams> extends PostRequest {
    /**
     * A random nonce of 32 hex characters, fixed at construction and sent as header f; part of it
     * is reused in the encryption key.
     */
    public String f = UUID.randomUUID().toString().replace("-", "").toLowerCase();

    private String timestamp = DateUtil.formatTime("yyyyMMddHHmmss", System.currentTimeMillis());

    private T requestParams;


    public static String buildUrl(IRequestParams requestParams) {
        String moduleString = requestParams.getModule();
        String actionString = requestParams.getRequestName();

        String baseUrl = PhoneShowAPIImpl.getBaseUrl();
        int sslen = baseUrl.length() + moduleString.length()
                + actionString.length() + 3;
        StringBuilder url = new StringBuilder(sslen);
        url.append(baseUrl);
        if (baseUrl.endsWith("/") == false) {
            url.append("/");
        }
        url.append(moduleString);
        if (moduleString.endsWith("/") == false) {
            url.append("/");
        }

        url.append(actionString);
        Logger.getDefaultLogger().error("jianzhang", url.toString());
        return url.toString();
    }

    public SmartCallPostRequest(String sid, HttpRequestListener listener,
                                T requestParams) {
        super(buildUrl(requestParams), listener, requestParams.getRequestName());
        // The field initializers have already stored the full 14-character yyyyMMddHHmmss string.
        // Only the trailing HHmmss is kept, and that is what gets sent.
        timestamp = timestamp.substring(timestamp.length() - 6);
        this.requestParams = requestParams;
        addHttpHeader("t", timestamp);
        addHttpHeader("f", f);
        addHttpHeader("sid", sid);
        addHttpHeader("Accept-Encoding", "gzip,*");
    }

    /**
     * 生成密钥
     */
    protected String getKey() {
        // With timestamp "123456" this takes "345" (indices 2 to 4) plus 13 characters of f
        // (indices 7 to 19), giving a 16-character key that changes with every request.
        return timestamp.substring(2, 5) + f.substring(7, 20);
    }


    /**
     * Serializes the whole params object with fastjson. A subclass can override this to change
     * what gets encrypted.
     */
    protected String getContent() {
        return JSON.toJSONString(requestParams);
    }

    /**
     * 构建postBody内容
     * 也就是 post参数 加密之处
     */
    @Override
    public final byte[] getPostContent() {
        byte[] bytes = null;
        String keyint = getKey();

        try {
            //json结果加密
            final String s = getContent();

            Logger.getDefaultLogger().error("fgtian", "POST CONTENT: " + s);
            // Encryption happens before compression, so the body is gzip of the cipher bytes. The
            // receiver has to gunzip first, then decrypt with the key rebuilt from the t and f
            // headers.
            byte[] code = AesEncryptor.encryptAes(s, keyint);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(code);

            //post内容gzip压缩
            ByteArrayOutputStream gzipbyte = GzipUtils.compress(o);
            bytes = gzipbyte.toByteArray();

            gzipbyte.close();
            o.close();

        } catch (Exception e) {
            // Any failure in serializing, encrypting or compressing yields a null body instead of
            // an exception.
            bytes = null;
        }
        return bytes;
    }

    /**
     * 创建一个Error的resultType
     */
    @Override
    public HttpResult newErrorResult() {
        // Returns a fresh instance of the params' result type, or null if that type has no usable
        // no-argument constructor.
        Class<? extends HttpResult> resultType = requestParams.getResultType();
        try {
            HttpResult result = resultType.newInstance();
            return result;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 把网络数据转换成 HttpResult
     */
    @Override
    public ResultParser<? extends HttpResult> getResultParser() {
        return new HttpResultParser<HttpResult>(requestParams.getResultType());
    }

}
