package com.iflytek.http.downloader;

/**
 * Priority of a PriorityTask; a lower ordinal runs first.
 */
public enum Priority {
    HIGH, NORMAL, LOW
}
