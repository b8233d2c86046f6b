/*
 * Fetches the details of one outgoing call show by id and reports them to the listener supplied at
 * construction. The public request opens a 15-second window. Until that window closes, a failed
 * transport response sends the same query again, and the first failure after the window is passed
 * on. Every response is mapped to one listener code: 0 for success, 3 when the server reports
 * failure, 1 when no result arrived, or the transport error code.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;

import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.res.model.QScDetailResult;
import com.iflytek.phoneshow.module.res.model.q_scdetail;
import com.iflytek.phoneshow.module.user.SIDManager;

/**
 * 用于请求去电秀详情
 * 
 */
public class QuerySmartCallDetailPresenter implements HttpRequestListener {

    private SmartCallGetRequest<q_scdetail> request;
    private q_scdetail requestParams;
    private OnRequestSmartCallDetailListener lRef;
    /**
     * Deadline in milliseconds for automatic retries. It is set only by the public request and
     * left unchanged by retries, so retries continue until it passes.
     */
    private long stopTime = 0;
    private String id = null;
    private Context context;

    public QuerySmartCallDetailPresenter(OnRequestSmartCallDetailListener lRef) {
        this.lRef = lRef;
    }

    /**
     * Cancels any earlier query so its response cannot reach the listener after a newer one. It
     * keeps id and context so a retry can send the same query.
     */
    private void request(Context context, String id, boolean willRetry) {

        if (request != null) {
            request.cancel();
            request = null;
        }

        if (requestParams == null) {
            requestParams = new q_scdetail();
        }
        this.id = id;
        this.context = context;
        // The retry path passes false, so a failure at t=10 s retries under the deadline set at
        // t=0 and does not extend it to t=25 s.
        if (willRetry) {
            // 失败后在15秒内重试
            stopTime = System.currentTimeMillis() + 15000;
        }
        SmartCallReqParamsUtils.setCommonParams(requestParams, context);
        requestParams.scid = id;
        request = new SmartCallGetRequest<q_scdetail>(SIDManager.getSID(context), this, requestParams);
        request.startRequest(context);
    }

    public void request(Context context, SmartCallBaseInfo info) {
        request(context, info.id, true);
    }

    @Override
    public void onRequestResponse(HttpResult entity, int errType) {

        Logger.getDefaultLogger().error("fgtian", "请求详情,返回");

        // The cast happens before the null check. A null entity stays null and is reported as code
        // 1.
        QScDetailResult result = (QScDetailResult) entity;
        if (result == null) {
            lRef.onRequestSmartCallDetailResponse(null, 1);
        } else if (errType != 0) {
            // While time remains the failure is hidden from the listener and only the retry's
            // response is reported.
            if (System.currentTimeMillis() < stopTime) {
                request(context, id, false);
            } else {
                lRef.onRequestSmartCallDetailResponse(result, errType);
            }
        } else if (!result.requestSuc()) {
            // A transport-level success with a failed server status is reported with code 3 and
            // still includes the result.
            lRef.onRequestSmartCallDetailResponse(result, 3);
        } else {
            lRef.onRequestSmartCallDetailResponse(result, 0);
        }
    }

    /**
     * Unlike request, this leaves the field set; the query is only cancelled through cancelReq.
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancelReq();
        }
    }

    public static interface OnRequestSmartCallDetailListener {
        /**
         * 请求去电秀详情监听
         * 
         * @param result
         *            详情结果，无结果时为null
         * @param errType
         *            错误类型 0：请求成功 3：服务端返回失败
         */
        void onRequestSmartCallDetailResponse(QScDetailResult result, int errType);
    }
}
