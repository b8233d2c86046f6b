package com.iflytek.phoneshow.fragments;

import com.iflytek.framework.http.HttpRequestListener;

/**
 * Loads the catalogue columns from the server.
 */
public interface IThemeTittleLogic {

    /**
     * Requests the columns; the reply goes to listener.
     */
    void loadTittle(HttpRequestListener listener);
}
