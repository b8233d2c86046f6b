/*
 * Builds the q_cols request with the common parameters and the SID and starts it, passing the
 * listener through. A request still held from an earlier call is cancelled before a new one is
 * made.
 */
package com.iflytek.phoneshow.fragments;

import android.content.Context;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.q_cols;
import com.iflytek.phoneshow.module.user.SIDManager;

public class ThemeTittleLogic implements IThemeTittleLogic {

    private SmartCallGetRequest<q_cols> qColsRequest = null;
    private Context context;

    public ThemeTittleLogic(Context context){
        this.context = context;
    }

    @Override
    public void loadTittle(HttpRequestListener listener) {
        if (qColsRequest != null) {
            qColsRequest.cancel();
            qColsRequest = null;
        }
        q_cols cols = new q_cols();
        SmartCallReqParamsUtils.setCommonParams(cols, context);
        qColsRequest = new SmartCallGetRequest<>(SIDManager.getSID(context), listener, cols);
        // With a null context the request is built but never started.
        if(context != null){
            qColsRequest.startRequest(context);
        }
    }
}
