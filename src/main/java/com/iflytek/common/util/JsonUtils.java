/*
 * Wraps fastjson's JSON.parseObject so that an empty string or any parsing exception yields null
 * instead of an exception.
 */
package com.iflytek.common.util;

import com.alibaba.fastjson.JSON;
import com.iflytek.utility.StringUtils;

/**
 * JSON工具类
 *
 */
public final class JsonUtils {

    /**
     * 根据字符串转对应的对象，可以是实体类，解析失败返回null.<br>
     * 
     * @param jsonStr
     *        Json字符串
     * @param clazz
     *        Class类
     * @return 对象实体
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String jsonStr, Class<T> clazz) {
        T df = null;
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                // Errors are swallowed here, so a null result does not tell callers whether the
                // input was empty or the parse failed.
                df = JSON.parseObject(jsonStr, clazz);
            }
            catch (Exception e) {
            }
        }
        return df;
    }

}
