package com.iflytek.common.executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide holder of data that screens and tasks hand to each other by key.
 */
public final class ExecutorManager {

    private static final ExecutorManager INSTANCE = new ExecutorManager();

    /** Shared data by key; safe to use from any thread. */
    public final Map<String, Object> dataMap = new ConcurrentHashMap<String, Object>();

    private ExecutorManager() {
    }

    /**
     * The single instance.
     */
    public static ExecutorManager getInstance() {
        return INSTANCE;
    }
}
