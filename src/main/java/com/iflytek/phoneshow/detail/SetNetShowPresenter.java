/*
 * Sets an outgoing call show for the current user, either from a NetShowBean or from a
 * SmartCallInfo. Both entry points store their input and start the login check from the base
 * class, which leads to doTaskWhenLogin. That method chooses among setting directly, buying and
 * then setting through PostSetPresenter, and opening a pay dialog that drives a BasePayPresenter.
 * Set results and payment success both end in onSetResult. On success it saves the show as the
 * user's current one and then informs the listener. The listener is held weakly, so a collected or
 * cleared listener turns all callbacks into no-ops.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.PayDialogLogic;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.module.pay.MVOrderInfo;
import com.iflytek.phoneshow.module.pay.MVOrderInfoResult;
import com.iflytek.phoneshow.module.res.SmartCallInfo;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.pay.BasePayPresenter;
import com.iflytek.phoneshow.pay.PayPresenterFactory;
import com.iflytek.phresanduser.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 设置去电秀
 * 
 */
public class SetNetShowPresenter extends BaseNeedLoginPresenter implements PostSetPresenter.OnPhoneShowSetListener,
        BasePayPresenter.OnPayListener {

    public static interface OnSetNetShowListener {

        /**
         * 设置去电秀返回结果监听
         * 
         * @param errType
         *            错误类型
         */
        void onSetNetShowResult(SetNetShowPresenter instance, BaseSmartCallResult result, int errType);

        /**
         * 开始设置去电秀
         */
        void onSetNetShowStarted(SetNetShowPresenter instance);
    }

    private PostSetPresenter postSetPresenter;
    private FragmentActivity context;
    private NetShowBean netShowBean;
    private SmartCallInfo smartCallInfo;
    /**
     * Weak so the presenter does not keep the caller alive. clean swaps in an empty reference
     * instead of null, so get() stays callable.
     */
    private WeakReference<OnSetNetShowListener> lRef;

    private boolean buy = true;

    private boolean mIsMywork;// 是否是我的作品

    private BasePayPresenter payPresenter;

    public SetNetShowPresenter(String cacheCheckSessionDataKey, boolean isMywork) {
        super(cacheCheckSessionDataKey);

        mIsMywork = isMywork;

    }

    /**
     * A null info or activity returns without any callback. Otherwise any NetShowBean from an
     * earlier call is cleared, so onSetResult builds its bean from this info.
     */
    public void setNetShow(FragmentActivity context, final SmartCallInfo smartCallInfo, OnSetNetShowListener listener) {
        if (smartCallInfo == null || context == null)
            return;
        this.smartCallInfo = smartCallInfo;
        this.netShowBean = null;
        this.context = context;
        this.buy = true;
        lRef = new WeakReference<OnSetNetShowListener>(listener);
        checkAndLogin();
    }

    /**
     * 设置去电秀
     * 
     * @param listener
     */
    public void setNetShow(FragmentActivity context, NetShowBean data, boolean buy, OnSetNetShowListener listener) {
        // Clears any stored SmartCallInfo, so this bean is the one saved on success.
        if (data == null || context == null)
            return;
        this.smartCallInfo = null;
        this.netShowBean = data;
        this.context = context;
        this.buy = buy;
        lRef = new WeakReference<SetNetShowPresenter.OnSetNetShowListener>(listener);
        checkAndLogin();
    }

    @Override
    protected void doTaskWhenLogin(boolean loginSuc) {
        if (loginSuc) {
            return;
        }

        // Work happens only while the listener is reachable; without one no request is sent and no
        // pay dialog is opened.
        OnSetNetShowListener listener = lRef.get();
        if (listener != null) {

            if (postSetPresenter == null) {
                postSetPresenter = new PostSetPresenter();
            }

            // A bean is set directly with selfpay "1" and type "3", skipping the buy step.
            if (netShowBean != null) {
                postSetPresenter.request(context, netShowBean.scid, "1", "3", this);
                listener.onSetNetShowStarted(this);
            } else if (smartCallInfo != null) {
                // Own works always pass "0", so PostSetPresenter buys first and then sets.
                if (mIsMywork) {
                    postSetPresenter.request(context, smartCallInfo.id, "0", "3", this);
                    listener.onSetNetShowStarted(this);
                } else {
                    // Free or already-paid infos pass ispay as selfpay. "1" sets directly, while a
                    // free info whose ispay is "0" still goes through the buy-then-set path.
                    if (smartCallInfo.isFree() || !"0".equalsIgnoreCase(smartCallInfo.ispay)) {
                        postSetPresenter.request(context, smartCallInfo.id, smartCallInfo.ispay,
                                "3", this);
                        listener.onSetNetShowStarted(this);
                    } else {
                        // 非免费,需要购买
                        new BaseDialog(getContext(), R.layout.pay_select_layout,
                                (new PayDialogLogic(getContext(), new PayDialogLogic.OnConfirmClickListener() {

                                    @Override
                                    public void onConfirm(String payType) {

                                        // One pay presenter is reused while the chosen pay type
                                        // stays the same. Choosing a different type destroys the
                                        // old one and builds a new one. The null check below
                                        // covers the factory returning null.
                                        if (payPresenter == null) {
                                            payPresenter = PayPresenterFactory.createPayPresenter(context, payType,
                                                    SetNetShowPresenter.this);
                                        } else if (!payType.equals(payPresenter.getPayType())) {
                                            /* 如果支付类型发生变化，则需要重新生成presenter */
                                            payPresenter.onDestroy();
                                            payPresenter = PayPresenterFactory.createPayPresenter(context, payType,
                                                    SetNetShowPresenter.this);
                                        }
                                        // The order request carries the info id, type "3", the
                                        // resource source and the own-work flag.
                                        if (payPresenter != null) {
                                            payPresenter.requestOrderInfo(smartCallInfo.id,
                                                    "3", smartCallInfo.ressrc,
                                                    mIsMywork);
                                        }
                                    }
                                })), R.style.PSRES_AnimationStyleDialogPopwindow_frombottom).show();
                    }
                }
            }
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public void onSetResult(BaseSmartCallResult result, int errType) {

        // The save and the callback both depend on the listener; if it was collected, a successful
        // set is not saved locally.
        OnSetNetShowListener listener = lRef.get();
        if (listener != null) {

            /* 如果是设置成功，则保存数据 */
            if (result != null && result.requestSuc()) {
                // A bean is built from the info: the current user's phone, or null when there is
                // no user info, plus a fresh copy of the resource URLs so the saved bean does not
                // share the info's list. Otherwise the passed bean is saved as it is.
                NetShowBean bean;
                if (smartCallInfo != null) {
                    bean = new NetShowBean();

                    /* 获取当前用户信息 */
                    UserManager um = UserManager.getInstance(context);
                    String mobid = null;
                    if (um.getUserInfo() != null) {
                        mobid = um.getUserInfo().phone;
                    }
                    bean.scid = smartCallInfo.id;
                    bean.phoneNumber = mobid;
                    bean.resType = smartCallInfo.type;
                    bean.poster = smartCallInfo.thumbnail;
                    bean.fileName = null;
                    bean.url = new ArrayList<String>();
                    bean.url.addAll(smartCallInfo.rsurl);
                } else {
                    bean = netShowBean;
                }

                // 保存新去电秀
                UserManager.getInstance(context).setNetShow(bean, UserManager.getInstance(context).getUsid());
            }
            // Called for failures too. In that case result may be null and errType is the code
            // from PostSetPresenter or the pay flow.
            listener.onSetNetShowResult(SetNetShowPresenter.this, result, errType);
        }
    }

    @Override
    protected void clean() {
        if (postSetPresenter != null) {
            postSetPresenter.cancel();
        }
        // Clearing the listener makes later set results and payment successes do nothing.
        lRef = new WeakReference<SetNetShowPresenter.OnSetNetShowListener>(null);
    }

    @Override
    public void onQueryPrePayResult(MVOrderInfo orderInfo, int retType) {
    }

    @Override
    public void onGetOrderInfo(MVOrderInfo orderInfo) {
    }

    /**
     * A successful payment is treated as a finished set, so the same save and listener callback
     * run with the order result.
     */
    @Override
    public void onPaySuccess(MVOrderInfoResult result, int retType) {
        onSetResult(result, retType);
    }

    @Override
    public void onResume() {
        if (payPresenter != null) {
            payPresenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pay presenter is destroyed and dropped, so a later purchase creates a new one.
        if (payPresenter != null) {
            payPresenter.onDestroy();
            payPresenter = null;
        }
    }

}
