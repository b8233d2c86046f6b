package com.iflytek.phoneshow.fragments;

import android.support.v4.app.FragmentActivity;

import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.q_col_sclist;
import com.iflytek.phoneshow.module.user.SIDManager;

/**
 * Requests the pages of one catalogue column's shows (smartcall q_col_sclist). Only one request
 * is held at a time: a new one cancels the one before.
 */
public class ThemePageLogic {

    private String columnId;
    private FragmentActivity activity;
    private SmartCallGetRequest<q_col_sclist> request;

    /**
     * Logic for the column columnId; requests are made with activity.
     */
    public ThemePageLogic(String columnId, FragmentActivity activity) {
        this.columnId = columnId;
        this.activity = activity;
    }

    /**
     * Requests page px (0-based) of the column; the reply goes to listener. Returns the request,
     * so the reply can be matched to it.
     */
    public BaseHttpRequest loadPage(int px, HttpRequestListener listener) {
        cancel();
        q_col_sclist params = new q_col_sclist();
        SmartCallReqParamsUtils.setCommonParams(params, activity);
        params.id = columnId;
        params.px = px;
        request = new SmartCallGetRequest<q_col_sclist>(SIDManager.getSID(activity), listener, params);
        request.startRequest(activity);
        return request;
    }

    /**
     * Cancels the request in progress, if any.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
