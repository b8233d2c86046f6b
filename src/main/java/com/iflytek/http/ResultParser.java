package com.iflytek.http;

import com.android.volley.Request;

import java.util.Map;

/**
 * <p/>
 * Class Note: 结果解析器
 */
public interface ResultParser <T> {

    /**
     * 解析结果
     * @param request 
     * @param statusCode http状态码
     * @param contentLength 内容长度
     * @param data 解析到的流数据
     * @param headers 解析到的头部
     * 
     * @return 解析完成的结果
     */
    public T parseResult(Request request,int statusCode,long contentLength,byte[] data,Map<String, String> headers);
}
