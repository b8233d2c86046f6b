package com.iflytek.phoneshow.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A call-show service name with the parameters sent to it.
 */
public class ServiceValuePair {
    private final String serviceName;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ServiceValuePair(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Adds a parameter.
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * The service name, appended to the service root.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * The parameters in the order they were added.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
