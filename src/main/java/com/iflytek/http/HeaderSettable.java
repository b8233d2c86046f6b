package com.iflytek.http;

import java.util.Map;

/**
 * A request whose headers can be replaced, so PhoneShowRequestController can add its headers to
 * any request it posts.
 */
public interface HeaderSettable {

    /**
     * Sets the map of headers sent with the request.
     */
    void setHeaders(Map<String, String> headers);
}
