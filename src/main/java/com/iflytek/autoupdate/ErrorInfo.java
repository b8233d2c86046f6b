/*
 * Carries one worker error from onError to the handler thread as message data.
 */
package com.iflytek.autoupdate;

/**
 * error信息
 */
class ErrorInfo {
    int requestId;
    int errorCode;
    long taskId;
    String errorMessage;
}
