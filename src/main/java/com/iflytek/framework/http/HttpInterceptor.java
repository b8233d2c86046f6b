/*
 * Type for objects that are registered on a request through addHttpInterceptor.
 */
package com.iflytek.framework.http;

public interface HttpInterceptor {
}
