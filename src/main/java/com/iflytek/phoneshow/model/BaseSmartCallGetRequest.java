/*
 * Base for GET requests. It builds the URL as base/cid/apiName, sets the t, f and sid headers, and
 * parses responses into the subclass's result class. t is the last six digits of the creation
 * time; f is a 32-character lowercase hex UUID without dashes.
 */
package com.iflytek.phoneshow.model;

import com.iflytek.common.util.DateUtil;
import com.iflytek.framework.http.GetRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.http.ResultParser;

import java.util.UUID;

@Deprecated
public abstract class BaseSmartCallGetRequest extends GetRequest {
    public String f = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    private String timestamp = DateUtil.formatTime("yyyyMMddHHmmss", System.currentTimeMillis());

    public BaseSmartCallGetRequest(String url,
                                    String cid,
                                    String apiName,
                                    String sid,
                                    HttpRequestListener listener) {

        super(BaseSmartCallPostRequest.buildUrl(url, cid, apiName), listener, apiName);

        // 截取最后的六位数, 形如: HHmmss
        timestamp = timestamp.substring(timestamp.length() - 6);

        addHttpHeader("t", timestamp);
        addHttpHeader("f", f);
        addHttpHeader("sid", sid);
    }

    @Override
    public HttpResult newErrorResult() {
        HttpResult target = null;

        Class<?> clazz = getResultClass();

        try {
            // Returns null when the result class has no accessible no-argument constructor or is
            // not an HttpResult.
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
