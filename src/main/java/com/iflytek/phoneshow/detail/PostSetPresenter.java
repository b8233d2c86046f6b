/*
 * Sets an outgoing call show, first buying it when it is not already paid for. request either
 * sends the set call at once or sends a buy call, and it keeps the context, id, type and listener
 * for the later set. Both network calls report back to onRequestResponse. There, a successful buy
 * starts the set and raises the stored buy count by one. Set responses and buy failures go to the
 * single OnPhoneShowSetListener, so the caller sees one result per flow.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.set.module.buy;
import com.iflytek.phoneshow.module.set.module.set;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;

/**
 * 设置去电秀，去电秀购买
 * 
 */
public class PostSetPresenter implements HttpRequestListener {

    /**
     * One set request and one buy request are tracked at a time. Their parameter objects are
     * reused across calls and refilled on each request.
     */
    private SmartCallPostRequest<set> setRequest;
    private SmartCallPostRequest<buy> buyRequest;
    private set set;
    private OnPhoneShowSetListener listener;
    private buy buy;
    private Context mContext;
    private String type;
    private String id;

    /**
     * 请求设置
     * 
     * @param context
     * @param scid
     *            去电秀id
     * @param selfpay
     *            为"1"时直接设置，否则先购买
     * @param type
     *            去电秀类型
     * @param listener
     */
    public void request(Context context, String scid, String selfpay, String type, OnPhoneShowSetListener listener) {
        // Any pending set or buy request is dropped here before a new flow starts.
        cancel();
        // Only "1" in any letter case skips buying. Any other value, including null, goes through
        // the buy path.
        if ("1".equalsIgnoreCase(selfpay)) {
            // 直接请求设置
            requestSet(context, scid, type, listener);
        } else {
            // 先购买，购买成功后再设置
            this.type = type;
            this.mContext = context;
            this.listener = listener;
            // The buy fields are stored because the follow-up set is started from
            // onRequestResponse, which has no access to these arguments.
            if (buy == null)
                buy = new buy();
            SmartCallReqParamsUtils.setCommonParams(buy, context);
            buy.scid = scid;
            buy.settype = type;
            this.id = scid;
            String sid = SIDManager.getSID(context);
            buyRequest = new SmartCallPostRequest<buy>(sid, this, buy);
            buyRequest.startRequest(mContext);
        }
    }

    /**
     * 请求设置
     */
    public void requestSet(Context context, String id, String type, OnPhoneShowSetListener listener) {
        if (set == null)
            set = new set();

        SmartCallReqParamsUtils.setCommonParams(set, context);
        set.type = type;
        set.scid = id;
        this.listener = listener;

        String sid = SIDManager.getSID(context);

        setRequest = new SmartCallPostRequest<set>(sid, this, set);
        setRequest.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult entity, int errType) {
        // Responses are told apart by request identity. Anything that is not the current buy
        // request, including the follow-up set response, is handed straight to the listener.
        if (entity.getHttpRequest() == buyRequest) {
            BaseSmartCallResult result = (BaseSmartCallResult) entity;
            if (errType == 0) {
                // The set call runs before the count update and does not wait for it. The count is
                // incremented even if that set later fails.
                if (result.requestSuc()) {
                    // 购买成功,请求设置
                    requestSet(mContext, id, type, listener);
                    // 更新购买次数
                    SmartCallSysCfg sysCfg = UserManager.getInstance(mContext).getCurUserSysCfg();
                    if (sysCfg != null) {
                        // buycnt is stored as a string. "4" is saved back as "5", and the parsed
                        // value comes from NumberUtils.parseInt.
                        int buycnt = NumberUtils.parseInt(sysCfg.buycnt);
                        sysCfg.buycnt = String.valueOf(buycnt + 1);
                        UserManager.getInstance(mContext).saveCurUserSysCfg(sysCfg);
                    }
                } else {
                    if (listener != null) {
                        listener.onSetResult((BaseSmartCallResult) entity, errType);
                    }
                }
            } else if (2 == errType) {
                if (listener != null) {
                    listener.onSetResult(null, 2);
                }
            } else if (1 == errType) {
                if (listener != null) {
                    listener.onSetResult(null, 1);
                }
            }
        } else {
            if (listener != null) {
                listener.onSetResult((BaseSmartCallResult) entity, errType);
            }
        }
    }

    /**
     * Cancels and forgets both pending requests, so a new request starts from a clean state. It is
     * also called at the start of request.
     */
    public void cancel() {
        if (setRequest != null) {
            setRequest.cancel();
            setRequest = null;
        }
        if (buyRequest != null) {
            buyRequest.cancel();
            buyRequest = null;
        }
    }

    public static interface OnPhoneShowSetListener {
        /**
         * 去电秀设置结果
         * 
         * @param result
         *            请求结果，可能为null
         * @param errType
         *            错误类型
         */
        void onSetResult(BaseSmartCallResult result, int errType);
    }

}
