package com.iflytek.phoneshow.http;

/**
 * Receives the outcome of fetching a theme's media files.
 */
public interface ThemeRequestCallBack<T> {
    /**
     * Every file is present; result may be null.
     */
    void onSuccess(T result);

    /**
     * Fetching stopped at item (null when theme.json could not be read) with message.
     */
    void onFailure(PSDownloadItem item, String message);
}
