/*
 * Fetches the DIY list through one GET request that each call replaces. startRequest cancels any
 * earlier request, builds new q_diylist parameters with the common fields and the page index, and
 * starts a SmartCallGetRequest that reports to the caller's listener. refresh asks for page 0, and
 * requestMore asks for a page the caller gives.
 */
package com.iflytek.phoneshow.user;

import android.content.Context;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.q_diylist;

/**
 * diy 列表
 */
public class UserDiyLogic  {

    private SmartCallGetRequest<q_diylist> resRequest;

    private Context context;

    private q_diylist requestParams;

    public UserDiyLogic(Context context)
    {
        this.context = context;
    }

    public void getRequestParams()
    {
    }

    private void startRequest(int px, int ps, HttpRequestListener listener)
    {
        // The earlier request is cancelled before a new one starts, so only the newest request is
        // left running.
        if (resRequest !=null)
        {
            resRequest.cancel();
            resRequest = null;
        }

        // With a null context nothing is sent and the listener is never called.
        if (context !=null)
        {
            requestParams = new q_diylist();
            SmartCallReqParamsUtils.setCommonParams(requestParams, context);
            requestParams.px = px;

            resRequest = new SmartCallGetRequest<>(SIDManager.getSID(context), listener, requestParams);

            resRequest.startRequest(context);
        }
    }

    public void requestMore(HttpRequestListener listener, int px)
    {
        startRequest(px, 20, listener);
    }


    public void refresh(HttpRequestListener listener)
    {
        startRequest(0, 20, listener);
    }


}
