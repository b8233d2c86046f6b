/*
 * Deletes a purchase record or a self-designed record on the server by id and reports the outcome.
 * Each remove method cancels its own earlier request of that kind, notifies onRemoveStart, and
 * then sends the post. onRequestResponse matches the response to the current buy or DIY request by
 * identity. It reports success only when the transport code is 0 and the server accepts, and it
 * passes the server's description both on success and on failure. Both kinds share one listener
 * field, so the listener from the latest call receives results for either kind.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.d_buyrecord;
import com.iflytek.phoneshow.module.user.d_diyrecord;

/**
 * 删除设计\购买列表
 * 
 */
public class RemoveWorkPresenter implements HttpRequestListener {

    private SmartCallPostRequest<d_buyrecord> removeBuyRequest;
    private SmartCallPostRequest<d_diyrecord> removeDIYRequest;
    /**
     * Replaced by each remove call, so a buy removal started earlier reports to the listener from
     * a later DIY removal.
     */
    private IOnRemoveWorkListener listener;
    public static final int REMOVE_TYPE_BUY = 1;
    public static final int REMOVE_TYPE_DIY = 2;

    public interface IOnRemoveWorkListener {
        void onRemoveStart(RemoveWorkPresenter presenter, int type);

        /**
         * @param presenter
         *            该presenter对象，用于和其他请求分开
         * @param type
         *            请求类型
         * @param isSuc
         * @param retdesc
         */
        void onRemoveResult(RemoveWorkPresenter presenter, int type, boolean isSuc, String retdesc);
    }

    /**
     * 删除购买记录
     * 
     */
    public void removeBuyRecord(Context context, String scid, IOnRemoveWorkListener listener) {

        // Only a pending request of the same kind is cancelled, so one buy and one DIY removal can
        // run together.
        if (removeBuyRequest != null) {
            removeBuyRequest.cancel();
            removeBuyRequest = null;
        }

        this.listener = listener;

        d_buyrecord params = new d_buyrecord();
        SmartCallReqParamsUtils.setCommonParams(params, context);
        params.scid = scid;
        removeBuyRequest = new SmartCallPostRequest<d_buyrecord>(SIDManager.getSID(context), this, params);

        // The start callback fires before the request is sent, so a caller can show progress
        // before any response can arrive.
        if (listener != null) {
            listener.onRemoveStart(this, REMOVE_TYPE_BUY);
        }

        removeBuyRequest.startRequest(context);
    }

    /**
     * 删除DIY记录
     * 
     */
    public void removeDiyRecord(Context context, String scid, IOnRemoveWorkListener listener) {

        if (removeDIYRequest != null) {
            removeDIYRequest.cancel();
            removeDIYRequest = null;
        }

        this.listener = listener;

        d_diyrecord params = new d_diyrecord();
        SmartCallReqParamsUtils.setCommonParams(params, context);

        params.scid = scid;
        removeDIYRequest = new SmartCallPostRequest<d_diyrecord>(SIDManager.getSID(context), this, params);

        if (listener != null) {
            listener.onRemoveStart(this, REMOVE_TYPE_DIY);
        }

        removeDIYRequest.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult entity, int errType) {
        // Null responses and responses from requests that were cancelled or replaced match neither
        // field and are ignored without a callback.
        if (entity != null) {
            if (removeBuyRequest == entity.getHttpRequest()) {
                // A transport error and a server-side refusal both report false. In both cases
                // retdesc is read from the response cast as BaseSmartCallResult.
                if (errType == 0 && entity.requestSuc()) {
                    if (listener != null) {
                        BaseSmartCallResult result = (BaseSmartCallResult) entity;
                        listener.onRemoveResult(this, REMOVE_TYPE_BUY, true, result.retdesc);
                    }
                } else {
                    if (listener != null) {
                        BaseSmartCallResult result = (BaseSmartCallResult) entity;
                        listener.onRemoveResult(this, REMOVE_TYPE_BUY, false, result.retdesc);
                    }
                }
            } else if (removeDIYRequest == entity.getHttpRequest()) {
                if (errType == 0 && entity.requestSuc()) {
                    if (listener != null) {
                        BaseSmartCallResult result = (BaseSmartCallResult) entity;
                        listener.onRemoveResult(this, REMOVE_TYPE_DIY, true, result.retdesc);
                    }
                } else {
                    if (listener != null) {
                        BaseSmartCallResult result = (BaseSmartCallResult) entity;
                        listener.onRemoveResult(this, REMOVE_TYPE_DIY, false, result.retdesc);
                    }
                }
            }
        }
    }

    /**
     * Cancels both kinds and clears the fields, so later responses from them are ignored by
     * onRequestResponse.
     */
    public void cancel() {
        if (removeBuyRequest != null) {
            removeBuyRequest.cancel();
            removeBuyRequest = null;
        }

        if (removeDIYRequest != null) {
            removeDIYRequest.cancel();
            removeDIYRequest = null;
        }
    }
}
