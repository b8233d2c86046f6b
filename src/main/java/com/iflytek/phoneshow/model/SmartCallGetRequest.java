/*
 * Builds authenticated HTTP GET requests for the phone-show API from an IRequestParams object. The
 * static buildUrl joins the base URL, module and action, then turns the object's public instance
 * fields into query parameters. The constructor adds time, nonce, session and gzip headers and
 * takes its cache policy from the params. The framework's cache and parsing hooks then read the
 * result type, cache key and timeout from that same params object. buildUrl has to be static
 * because it runs inside the super(...) call, before any field of this request is set.
 */
package com.iflytek.phoneshow.model;

import android.net.Uri;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.GetRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.http.ResultParser;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;

public class SmartCallGetRequest<T extends IRequestParams> extends GetRequest {
    private T requestParams;

    public static String buildUrl(IRequestParams requestParams) {
        String baseUrl = PhoneShowAPIImpl.getBaseUrl();

        String moduleString = requestParams.getModule();
        String actionString = requestParams.getRequestName();

        // The capacity covers the three strings plus room for the separators. StringBuilder grows
        // if this is exceeded, so it is only a sizing hint.
        int sslen = baseUrl.length() + moduleString.length()
                + actionString.length() + 3;
        StringBuilder url = new StringBuilder(sslen);
        url.append(baseUrl);
        // A slash is added only when one is missing, so base "b", module "m/" and action "x" give
        // "b/m/x", and a trailing slash on either part is never doubled.
        if (baseUrl.endsWith("/") == false) {
            url.append("/");
        }
        url.append(moduleString);
        if (moduleString.endsWith("/") == false) {
            url.append("/");
        }

        url.append(actionString);

        Uri.Builder uriBuilder = Uri.parse(url.toString()).buildUpon();

        if (requestParams != null) {
            // getFields returns only public fields, including inherited ones. Static fields are
            // skipped below, so constants never reach the query.
            Field[] fields = requestParams.getClass().getFields();
            if (ArrayUtil.isEmpty(fields) == false) {
                for (Field field : fields) {
                    // Any reflection failure drops only this one field, and the loop moves on to
                    // the next.
                    try {
                        int modify = field.getModifiers();
                        if ((modify & Modifier.STATIC) != 0) {
                            continue;
                        }
                        field.setAccessible(true);
                        String key = field.getName();
                        Object value = field.get(requestParams);
                        // Null fields are left out of the query. A List becomes one comma-joined
                        // parameter, so a field ids holding [3, 7] is sent as ids=3,7 before
                        // Uri.Builder encoding, and an empty list gives an empty value.
                        if (value != null) {
                            if (value instanceof List) {
                                List list = (List) value;
                                StringBuilder vb = new StringBuilder();
                                int len = list.size();
                                for (int i = 0; i < len; i++) {
                                    vb.append(list.get(i).toString());
                                    if (i < len - 1) {
                                        vb.append(",");
                                    }
                                }
                                uriBuilder.appendQueryParameter(key, vb.toString());
                            } else {
                                uriBuilder.appendQueryParameter(key, value.toString());
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        Logger.getDefaultLogger().error("jianzhang", uriBuilder.build().toString());
        return uriBuilder.build().toString();
    }

    public SmartCallGetRequest(String token, HttpRequestListener listener,
                               T requestParams) {
        super(buildUrl(requestParams), listener, requestParams.getRequestName());
        this.requestParams = requestParams;
        // The nonce is a random UUID with its dashes removed, which leaves 32 hex characters; it
        // is sent as header f.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonce = nonce.toLowerCase();
        String timeStamp = DateUtil.formatTime("yyyyMMddHHmmss", System.currentTimeMillis());
        // The formatted time has 14 characters, and keeping the last 6 leaves only HHmmss. For
        // example, 12:34:56 becomes "123456", which is sent as header t.
        timeStamp = timeStamp.substring(timeStamp.length() - 6);
        this.requestParams = requestParams;

        addHttpHeader("t", timeStamp);
        addHttpHeader("f", nonce);
        addHttpHeader("sid", token);
        addHttpHeader("Accept-Encoding", "gzip,*");
        // The params object decides cache behaviour, and doLoadCache and doSaveCache below use its
        // cache key and timeout.
        setUseCacheMethod(requestParams.getCacheMethod());
    }

    /**
     * 加载缓存时调用
     */
    @Override
    public HttpResult doLoadCache() {
        return ModelCache.getInstance().getCache(requestParams.getCacheKey(),
                requestParams.getResultType());
    }

    /**
     * httpresult 存储到缓存时调用
     */
    @Override
    public void doSaveCache(HttpResult result) {
        ModelCache.getInstance().putCache(requestParams.getCacheKey(), result,
                requestParams.getCacheTimeout());
    }

    /**
     * 创建一个Error的resultType
     */
    @Override
    public HttpResult newErrorResult() {
        // Builds an empty result of the expected type through its no-argument constructor; if that
        // fails, null is returned.
        try {
            HttpResult result = requestParams.getResultType().newInstance();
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
