/*
 * Fetches the ring list with a single reusable parameter object. The common parameters are
 * refreshed before each call, and any earlier request is cancelled first, so this instance keeps
 * at most one request running. The result goes to the given listener, and a null context sends
 * nothing.
 */
package com.iflytek.phoneshow.music;

import android.content.Context;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.q_ringlist;
import com.iflytek.phoneshow.module.user.SIDManager;

public class SelectMusicLogic {
    private Context context;
    private SmartCallGetRequest request;
    private q_ringlist requestParams;
    public SelectMusicLogic(Context context) {
        this.context = context;
    }

    public void getMusicList(HttpRequestListener listener) {
        if (context == null) {
            return;
        }

        if (requestParams == null) {
            requestParams = new q_ringlist();
        }
        SmartCallReqParamsUtils.setCommonParams(requestParams, context);

        if (request != null) {
            request.cancel();
            request = null;
        }

        request = new SmartCallGetRequest<>(SIDManager.getSID(context), listener, requestParams);
        request.startRequest(context);
    }
}
