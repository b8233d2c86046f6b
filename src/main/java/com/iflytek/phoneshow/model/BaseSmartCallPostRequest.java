/*
 * Base for encrypted POST requests. The constructor builds the URL with buildUrl and sets the t, f
 * and sid headers. getPostContent then AES-encrypts the subclass's getContent with a key made from
 * the same t and f values sent as headers. Responses are parsed into getResultClass.
 */
package com.iflytek.phoneshow.model;

import com.iflytek.common.util.AesEncryptor;
import com.iflytek.common.util.DateUtil;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.PostRequest;
import com.iflytek.http.ResultParser;

import java.util.UUID;

@Deprecated
public abstract class BaseSmartCallPostRequest extends PostRequest {
    public String f = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    private String timestamp = DateUtil.formatTime("yyyyMMddHHmmss", System.currentTimeMillis());

    public static String buildUrl(String baseUrl, String cid, String apiName) {
        // Joins base, cid and apiName with one slash each, adding a slash only where the part does
        // not already end in one. ("base", "c1", "list") gives "base/c1/list", and "base/" gives
        // the same result.
        StringBuilder buf = new StringBuilder(baseUrl.length() + cid.length() + apiName.length() + 3);
        buf.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            buf.append("/");
        }
        buf.append(cid);
        if (!cid.endsWith("/")) {
            buf.append("/");
        }
        buf.append(apiName);
        return buf.toString();
    }

    public BaseSmartCallPostRequest(String url,
                                    String cid,
                                    String apiName,
                                    String sid,
                                    HttpRequestListener listener) {

        super(buildUrl(url, cid, apiName), listener, apiName);

        // 截取最后的六位数, 形如: HHmmss
        timestamp = timestamp.substring(timestamp.length() - 6);

        addHttpHeader("t", timestamp);
        addHttpHeader("f", f);
        addHttpHeader("sid", sid);
    }

    protected String getKey() {
        // AES密钥: t的第2-4位 + f的第7-19位
        return timestamp.substring(2, 5) + f.substring(7, 20);
    }

    /**
     * 该方法由本基类控制子类不能修改
     */
    @Override
    public final byte[] getPostContent() {
        String key = getKey();
        byte[] buf = null;
        try {
            // If encryption throws, null is returned as the body.
            buf = AesEncryptor.encryptAes(getContent(), key);
        } catch (Exception e) {

        }
        return buf;
    }

    protected abstract String getContent();

    @Override
    public HttpResult newErrorResult() {
        HttpResult target = null;

        Class<?> clazz = getResultClass();

        try {
            // Returns null when the result class cannot be instantiated or is not an HttpResult.
            target = (HttpResult) clazz.newInstance();
        } catch (Exception e) {

        }
        return target;
    }


    @Override
    public ResultParser<? extends HttpResult> getResultParser() {
        return new HttpResultParser(getResultClass());
    }

    protected abstract Class<?> getResultClass();
}
