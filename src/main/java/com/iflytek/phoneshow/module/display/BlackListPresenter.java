/*
 * Singleton presenter that adds numbers to and removes them from a server-side black list, keeps
 * the local black list in CommonCache in step, and reports results through listener interfaces. It
 * holds only one request at a time: every public operation first calls cancel, which drops the
 * pending request and the caller's two user data objects. Add and remove both go through
 * requestModify as an encrypted POST, and onRequestResponse routes the reply by requestType. A
 * successful remove triggers a follow-up GET for contact details, after which the local list is
 * pruned and the listener told. State lives in instance fields, so a new call replaces the
 * previous call's listener.
 */
package com.iflytek.phoneshow.module.display;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.display.model.QBatchNetcardResult;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.module.display.model.m_blackcontacter;
import com.iflytek.phoneshow.module.display.model.q_batch_netcard;
import com.iflytek.phoneshow.module.user.SIDManager;

import java.util.ArrayList;
import java.util.List;

public class BlackListPresenter implements HttpRequestListener {
    // invalid request type
    private static final int REQ_TYPE_INVALID = -1;
    // query black list function
    private static final int REQ_TYPE_QUERY = 0;
    // add black list function
    private static final int REQ_TYPE_ADD = 1;
    // remove black list function
    private static final int REQ_TYPE_REMOVE = 2;

    private static BlackListPresenter mInstance;
    private Context context;
    /**
     * Records which operation the next POST reply belongs to. cancel resets it to REQ_TYPE_INVALID
     * so that late replies are ignored.
     */
    private int requestType;
    /**
     * The one in-flight request. After a successful remove it is replaced by the follow-up GET, so
     * cancel stops whichever request is running.
     */
    private BaseHttpRequest request;
    private IOnQueryBlackListListener queryListener;
    private IOnAddBlackListListener addListener;
    private IOnRemoveBlackListListener removeListener;
    // user data for UI
    private Object userData1;
    private Object userData2;

    /**
     * query black list
     *
     * @param context  application context
     * @param listener query result listener
     */
    public void queryBlackList(Context context, IOnQueryBlackListListener listener) {
        cancel();

        this.context = context;
        this.requestType = REQ_TYPE_QUERY;
        this.queryListener = listener;
    }

    /**
     * add a number to black list
     *
     * @param context  application context
     * @param phoneNo  phone number to be added to black list
     * @param listener add black list listener
     */
    public void addToBlackList(Context context, String phoneNo, Object userData1, Object userData2,
                               IOnAddBlackListListener listener) {
        // Wraps the single number in a one-element list and delegates, so both overloads go
        // through the same checks.
        List<String> list = new ArrayList<String>(1);
        list.add(phoneNo);
        addToBlackList(context, list, userData1, userData2, listener);
    }

    /**
     * add numbers to black list
     *
     * @param context  application context
     * @param phoneNo  phone number list to be added to black list
     * @param listener add black list result listener
     */
    public void addToBlackList(Context context, List<String> phoneNo, Object userData1, Object userData2,
                               IOnAddBlackListListener listener) {
        // A null or empty list returns at once, without cancelling any running request.
        if (ArrayUtil.isEmpty(phoneNo)) {
            return;
        }
        cancel();

        // cal normal number
        List<String> list = new ArrayList<String>(phoneNo.size());
        for (String no : phoneNo) {
            no = QueryContactHelper.normalizeNo(no);
            if (no != null) {
                list.add(no);
            }
        }

        this.context = context;
        this.requestType = REQ_TYPE_ADD;
        this.addListener = listener;
        this.userData1 = userData1;
        this.userData2 = userData2;

        // The local list is updated before the server answers, and type "0" marks the POST as an
        // add. The local entries stay even if the request fails.
        CommonCache.addToBlackListAsync(context, list);
        requestModify(context, list, "0");
    }

    /**
     * @param context  application context
     * @param phoneNo  phone number to be removed from black list
     * @param listener remove black result listener
     */
    public void removeFromBlackList(FragmentActivity context, String phoneNo, Object userData1, Object userData2,
                                    IOnRemoveBlackListListener listener) {
        List<String> list = new ArrayList<String>(1);
        list.add(phoneNo);
        removeFromBlackList(context, list, userData1, userData2, listener);
    }

    /**
     * @param context  application context
     * @param phoneNo  phone number list to be removed from black list
     * @param listener remove black result listener
     */
    public void removeFromBlackList(FragmentActivity context, final List<String> phoneNo,
                                    final Object userData1, final Object userData2,
                                    final IOnRemoveBlackListListener listener) {
        // Empty input returns without showing the dialog or cancelling anything.
        if (ArrayUtil.isEmpty(phoneNo)) {
            return;
        }
        cancel();

        // Only the application context is stored, so nothing here keeps the activity; the activity
        // itself is used just to show the dialog.
        this.context = context.getApplicationContext();
        this.userData1 = userData1;
        this.userData2 = userData2;
        new TwoSelectionDialog(context, "真的要删除吗?           ", "取消", "确定", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
            @Override
            public void onClickMessage(TwoSelectionDialog dialog) {

            }

            @Override
            public void onClickLeft(TwoSelectionDialog dialog) {
                // Cancelling only closes the dialog: no request is made and no listener is called.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onClickRight(TwoSelectionDialog dialog) {
                // requestType and removeListener are set only on confirmation; until then, cancel
                // has left requestType invalid. Unlike add, the numbers are sent without
                // normalization, and type "1" marks the POST as a remove.
                requestType = REQ_TYPE_REMOVE;
                removeListener = listener;

                if (listener != null) {
                    listener.onRemoveBlackListStarted(BlackListPresenter.this, userData1, userData2);
                }
                requestModify(BlackListPresenter.this.context, phoneNo, "1");
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onDismiss(TwoSelectionDialog dialog) {

            }
        }).show(context.getFragmentManager(), null);
    }

    /**
     * request add or remove operation
     */
    private void requestModify(Context context, List<String> bphone, String type) {
        m_blackcontacter request = new m_blackcontacter();

        // Fills identity fields such as version and user id into the payload, then sets the
        // numbers and the operation code.
        SmartCallReqParamsUtils.setCommonParams(request, context);

        request.bphone = bphone;
        request.type = type;

        this.request = new SmartCallPostRequest<m_blackcontacter>(
                SIDManager.getSID(context), this, request);
        // The number list is attached as the "phone" tag; onRemoveResult reads it back from the
        // response to learn which numbers were removed.
        this.request.setTag("phone", bphone);
        this.request.startRequest(context);
    }

    /**
     * request result listener
     */
    @Override
    public void onRequestResponse(HttpResult resps, int code) {
        // query results are not handled
        if (requestType == REQ_TYPE_ADD) {
            onAddResult(resps, code);
        } else if (requestType == REQ_TYPE_REMOVE) {
            // The remove reply is cast to BaseSmartCallResult so that requestSuc and its tags can
            // be read.
            onRemoveResult((BaseSmartCallResult) resps, code);
        }
    }

    /**
     * add black list result
     */
    private void onAddResult(HttpResult resps, int code) {
        if (addListener != null) {
            // Code 0 means success, and any other code reports failure. Numbers already added to
            // the local list stay there either way.
            if (code == 0) {
                addListener.onAddBlackListFinish(this, true, userData1, userData2);
            } else {
                addListener.onAddBlackListFinish(this, false, userData1, userData2);
            }
        }
    }

    /**
     * remove black list result
     */
    private void onRemoveResult(BaseSmartCallResult resps, int code) {
        // The follow-up runs only when the code is 0 and the server reports success. Otherwise the
        // listener gets a failure with no friend.
        if (code == 0 && resps != null && resps.requestSuc()) {
            // A batch query for the removed numbers is sent, and its reply drives the local
            // clean-up below.
            q_batch_netcard info = new q_batch_netcard();
            SmartCallReqParamsUtils.setCommonParams(info, context);
            final List<String> phones = (List<String>) resps.getTag("phone");
            info.phones = phones;

            this.request = new SmartCallGetRequest<q_batch_netcard>(SIDManager.getSID(context),
                    new HttpRequestListener() {
                        @Override
                        public void onRequestResponse(HttpResult resps, int code) {
                            // Success is reported even when this query fails, since the server
                            // removal has already succeeded. friend is the first entry of the
                            // result, or null when the query failed or returned nothing.
                            if (removeListener != null) {
                                SmartCallFriend friend = null;
                                if (resps != null && resps.requestSuc()) {
                                    QBatchNetcardResult resp = (QBatchNetcardResult) resps;
                                    if (ArrayUtil.isNotEmpty(resp.data)) {
                                        friend = resp.data.get(0);
                                    }
                                }
                                // remove number from local set
                                List<String> list = CommonCache.queryBlackList(BlackListPresenter.this.context);
                                if (ArrayUtil.isNotEmpty(list)) {
                                    boolean changed = false;
                                    if (phones != null) {
                                        for (String no : phones) {
                                            String normal = QueryContactHelper.normalizeNo(no);
                                            // Each number is removed in normalized form, or as
                                            // given when normalizeNo returns null. For example,
                                            // local [A, B] with A removed is stored back as [B];
                                            // removing both clears the cache instead of saving an
                                            // empty list.
                                            if (list.remove(normal != null ? normal : no)) {
                                                changed = true;
                                            }
                                        }
                                    }
                                    // The phone the server reports for the friend is removed too,
                                    // which covers the case where it is stored differently from
                                    // the number sent.
                                    if (friend != null && friend.phone != null && list.remove(friend.phone)) {
                                        changed = true;
                                    }
                                    if (changed) { // need to modify list
                                        if (list.size() == 0) {
                                            CommonCache.clearBlackList(BlackListPresenter.this.context);
                                        } else {
                                            CommonCache.putBlackList(BlackListPresenter.this.context, list);
                                        }
                                    }
                                }
                                // notify listener
                                removeListener.onRemoveBlackListFinish(BlackListPresenter.this, true, friend, userData1, userData2);
                            }
                        }
                    }, info);

            this.request.startRequest(context);

        } else {
            if (removeListener != null) {
                removeListener.onRemoveBlackListFinish(
                        this, false, null, userData1, userData2);
            }
        }

    }

    /**
     * 取消当前请求并清除用户数据
     */
    public void cancel() {
        // requestType is reset first so that onRequestResponse ignores any reply that still
        // arrives.
        requestType = REQ_TYPE_INVALID;
        if (request != null) {
            request.cancelReq();
            request = null;
        }
        userData1 = null;
        userData2 = null;
    }

    public static interface IOnQueryBlackListListener {
        public void onQueryBlackListStarted(BlackListPresenter presenter, Object userData1, Object userData2);

        public void onQueryBlackListFinish(BlackListPresenter presenter, Object userData1, Object userData2);
    }

    public static interface IOnAddBlackListListener {
        public void onAddBlackListStarted(BlackListPresenter presenter, Object userData1, Object userData2);

        public void onAddBlackListFinish(BlackListPresenter presenter, boolean isSuccess, Object userData1, Object userData2);
    }

    public static interface IOnRemoveBlackListListener {
        public void onRemoveBlackListStarted(BlackListPresenter presenter, Object userData1, Object userData2);

        public void onRemoveBlackListFinish(BlackListPresenter presenter, boolean isSuccess, SmartCallFriend friend, Object userData1, Object userData2);
    }

    /**
     * The instance is created lazily on the first call. All callers share it, along with its
     * pending-request state.
     */
    public static BlackListPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new BlackListPresenter();
        }
        return mInstance;
    }
}
