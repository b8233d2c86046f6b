/*
 * Drives an in-app purchase in two server round trips that every payment channel shares.
 * requestOrderInfo posts a buy request, and its response either finishes at once, reports a
 * pending order, or hands the returned MVOrderInfo to the subclass's startPay. After the channel
 * reports back, requestOrderState posts an order query whose response reports success only when
 * the order's state is 2. Both requests come back through onRequestResponse, which tells them
 * apart by identity against the buyRequest and orderRequest fields. They also share one progress
 * dialog, whose dialogId decides which retry prompt a timeout opens.
 */
package com.iflytek.phoneshow.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.pay.MVOrderInfo;
import com.iflytek.phoneshow.module.pay.MVOrderInfoResult;
import com.iflytek.phoneshow.module.pay.q_order;
import com.iflytek.phoneshow.module.set.module.buy;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.utility.LogUtils;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

public abstract class BasePayPresenter implements DialogInterface.OnCancelListener,
		HttpRequestListener, CustomProgressDialog.TimeoutListener{

	private static final String TAG = "BasePayPresenter";
	/**
	 * Set on each purchase; when true, a successful purchase leaves the stored buy count
	 * unchanged.
	 */
	protected boolean mIsMyWork;
	protected String ressrc;

	/**
	 * These hold the latest buy and query requests, and responses are matched against them by
	 * reference, so replacing one means the old request's late response is ignored.
	 */
	protected SmartCallPostRequest buyRequest;
	protected SmartCallPostRequest orderRequest;

	/**
	 * Stored on the wait dialog so onTimeout knows which step timed out.
	 */
	private static final int WAITTING_ID_BUY = 1;
	private static final int WAITTING_ID_QUERY_STATE = 2;
	
	/**
	 * Sent as paytype in both requests; getPayType returns one of these.
	 */
	public static final String PAY_TYPE_WX = "0";
	public static final String PAY_TYPE_ALI = "1";
	public static final String PAY_TYPE_MQ = "2";

	/**
	 * The buy request body is created once and reused by later calls and by the retry button in
	 * onQueryBuyErr.
	 */
	protected buy buy;
	protected FragmentActivity mContext;
	protected CustomProgressDialog mWaitDialog;
	/**
	 * The order from the last successful buy response; it may be null, and requestOrderState then
	 * does nothing.
	 */
	protected MVOrderInfo mvOrderInfo;
	protected OnPayListener listener;

	public BasePayPresenter(FragmentActivity context, OnPayListener listener) {
		mContext = context;
		this.listener = listener;
	}

	public void requestOrderInfo(String scid, String settype, String ressrc, boolean isMyWork) {
		
		// Activity.isDestroyed exists only from API 17, so older devices check only isFinishing; a
		// dead activity gets no request and no dialog.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()) || mContext.isFinishing()) {
			return;
		}

		// A hook that may refuse, as the WeChat subclass does when the app is missing; nothing is
		// sent and no field changes then.
		if (checkPayCondition(mContext, this.getPayType())) {
			this.mIsMyWork = isMyWork;
			this.ressrc = ressrc;
			if (buy == null) {
				buy = new buy();
			}
			SmartCallReqParamsUtils.setCommonParams(buy, mContext);
			buy.scid = scid;
			buy.ressrc = ressrc;
			buy.settype = settype;
			// The fee field is always sent as "1".
			buy.fee = "1";
			buy.paytype = getPayType();

			String sid = SIDManager.getSID(mContext);
			buyRequest = new SmartCallPostRequest(sid, this, buy);
			buyRequest.startRequest(mContext);

			// A new dialog gets timeout 0, and the buy id sends a timeout to the buy retry prompt.
			showWaitDialog(mContext, true, 0, WAITTING_ID_BUY);
		}
	}
	/**
	 * The default allows every pay type; subclasses may override it to check channel-specific
	 * preconditions.
	 */
	protected boolean checkPayCondition(Context context, String payType) {
		return true;
	}

	/**
	 * Asks the server for the state of mvOrderInfo's order, with the answer going to
	 * onQueryPayState. Timeout -1 means a reused dialog's pending timeout is not re-armed.
	 */
	protected void requestOrderState(Context context) {
		if(mvOrderInfo != null) {
			q_order request = new q_order();
			SmartCallReqParamsUtils.setCommonParams(request, context);
			String sid = SIDManager.getSID(context);
			request.orderid = mvOrderInfo.orderid;
			request.paytype = getPayType();
			orderRequest = new SmartCallPostRequest(sid, this, request);
			orderRequest.startRequest(mContext);
			showWaitDialog(context, true, -1, WAITTING_ID_QUERY_STATE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (buyRequest != null) {
			buyRequest.cancel();
		}
		if (orderRequest != null) {
			orderRequest.cancel();
		}
	}

	public abstract String getPayType();

	@Override
	public void onRequestResponse(HttpResult result, int networkId) {
		// Each result is cast by the request that produced it: buy results to MVOrderInfoResult,
		// query results to BaseSmartCallResult. Results from any other request are ignored.
		BaseHttpRequest request = result.getHttpRequest();
		if (request == buyRequest) {
			this.onBuyResponse((MVOrderInfoResult) result, networkId);
		} else if (request == orderRequest) {
			LogUtils.logError(TAG, "onRequestResponse: request == orderRequest");
			this.onQueryPayState((BaseSmartCallResult) result, networkId);
		}
	}

	/**
	 * With networkId 0 and a successful result, this branches on the order state. networkId 1 or
	 * 2, or a failed result with any other retcode, opens the buy retry prompt. Retcodes 4044 and
	 * 4035 are reported as success.
	 */
	private void onBuyResponse(MVOrderInfoResult result, int networkId) {
		dismissWaitDialog();
		if (networkId == 0) {
			if (result.requestSuc()) {
				mvOrderInfo = result.data;
				// A successful result without order data is treated as already paid.
				if (mvOrderInfo == null) {
					listener.onPaySuccess(result, networkId);
					updateShowSetTimes();
				} else {
					// 正常下单，继续后面流程
					if (mvOrderInfo.state == 1) {
						//未支付的普通待支付订单
						if(listener != null) {
							listener.onGetOrderInfo(mvOrderInfo);
						}
						// For a state 1 order, the listener sees the order first and then the
						// subclass starts the channel payment.
						this.startPay(mvOrderInfo);
					} else if (mvOrderInfo.state == 2) {
						// State 2 is already paid, so no payment is started.
						listener.onPaySuccess(result, networkId);
						updateShowSetTimes();
					} else if (mvOrderInfo.state == 3 || mvOrderInfo.state == 4) {
						if(listener != null) {
							// States 3 and 4 only go to the listener; any other state produces no
							// callback.
							listener.onQueryPrePayResult(mvOrderInfo, mvOrderInfo.state);
						}
					}
				}
			} else {
				if("4044".equals(result.retcode) || "4035".equals(result.retcode)) {
					if (listener != null) {
						listener.onPaySuccess(result, networkId);
					}
				} else {
					this.onQueryBuyErr("哎呀，系统开小差去了，订单暂时无法支付。");

					if(listener != null) {
						// mvOrderInfo still holds an earlier order here if one was stored; -1 is
						// passed when none was.
						listener.onQueryPrePayResult(mvOrderInfo, mvOrderInfo == null ? -1 : mvOrderInfo.state);
					}
				}
			}
		} else if (2 == networkId) {
			this.onQueryBuyErr("哎呀，系统开小差去了，订单暂时无法支付。");
					
		} else if (1 == networkId) {
			// networkId 1 chooses the message by current connectivity.
			if (NetworkHelper.isNetworkAvailable(mContext)) {
				this.onQueryBuyErr("哎呀，系统开小差去了，订单暂时无法支付。");
			} else {
				this.onQueryBuyErr("网络异常，请检查网络后重试");
			}
		}
	}

	/**
	 * Adds one to the buy count, which is stored as a string in the current user's config ("4"
	 * becomes "5"), and saves it. It is skipped for the user's own work or when no config is
	 * loaded.
	 */
	private void updateShowSetTimes() {
		if (!mIsMyWork) {
			UserManager instance = UserManager.getInstance(mContext);
			instance.getUserInfo();
			SmartCallSysCfg sysCfg = UserManager.getInstance(mContext).getCurUserSysCfg();
			if (sysCfg != null) {
				long buycntL = NumberUtils.toLong(sysCfg.buycnt);
				buycntL++;
				sysCfg.buycnt = String.valueOf(buycntL);
				UserManager.getInstance(mContext).saveCurUserSysCfg(sysCfg);
			}
		}
	}
	
	private void onQueryPayState(BaseSmartCallResult result, int networkId) {
		dismissWaitDialog();
		if (networkId == 0) {
			MVOrderInfoResult r = (MVOrderInfoResult) result;
			// Only state 2 counts as paid; any other state or missing data offers to retry the
			// query.
			if (r.data != null && r.data.state == 2) {
				if (listener != null) {
					listener.onPaySuccess(r, networkId);
					updateShowSetTimes();
				}
			} else {
				onQueryOrderStatErr("系统暂未获得支付结果，是否立即重试");
			}
		} else if (2 == networkId) {
			onQueryOrderStatErr("系统暂未获得支付结果，是否立即重试");			
		} else if (1 == networkId) {
			onQueryOrderStatErr("系统暂未获得支付结果，是否立即重试");
		}
	}
	
	/**
	 * Retry prompt for the order query: the right button calls requestOrderState again, and the
	 * left does nothing.
	 */
	private void onQueryOrderStatErr(String err) {
		TwoSelectionDialog.showRightClickDialog(mContext, err, "取消",
				"立即重试", new TwoSelectionDialog.IOnSelectListener2() {

					@Override
					public void onSelectedLeft(TwoSelectionDialog dialog) {
					}

					@Override
					public void onSelectedRight(TwoSelectionDialog dialog) {
						requestOrderState(mContext);
					}
				});
	}

	/**
	 * Retry prompt for the buy step: the right button re-posts the stored buy body under a fresh
	 * SID as a new buyRequest.
	 */
	private void onQueryBuyErr(String err) {
		TwoSelectionDialog.showRightClickDialog(mContext, err, "取消",
				"立即重试", new TwoSelectionDialog.IOnSelectListener2() {

					@Override
					public void onSelectedLeft(TwoSelectionDialog dialog) {
					}

					@Override
					public void onSelectedRight(TwoSelectionDialog dialog) {
						String sid = SIDManager.getSID(mContext);
						buyRequest = new SmartCallPostRequest(sid, BasePayPresenter.this, buy);
						buyRequest.startRequest(mContext);
						showWaitDialog(mContext, true, -1, WAITTING_ID_BUY);
					}
				});
	}
	
	/**
	 * A dialog already showing is reused: timeOut is ignored and its own timeout is re-armed.
	 * Only a new dialog takes timeOut.
	 */
	protected void showWaitDialog(Context context, boolean cancelAble, int timeOut, int dialogId) {
        if (this.mWaitDialog != null && mWaitDialog.isShowing()) {
            // restart the timeout of the dialog already shown
            CustomProgressDialog dialog = this.mWaitDialog;
            // A reused dialog created with 0 (from requestOrderInfo) gets 30000 ms. A negative
            // timeout leaves any pending timeout message as it is.
            if (dialog.timeout == 0) {
                dialog.timeout = 30000;
            }
            if (dialog.timeout > 0) {
                dialog.handler.removeMessages(0);
                dialog.handler.sendEmptyMessageDelayed(0, dialog.timeout);
            }
            mWaitDialog.dialogId = dialogId;
            mWaitDialog.setCancelable(cancelAble);
        } else {
            // A dialog that exists but is not showing is not dismissed here and is simply
            // replaced.
            this.dismissWaitDialog();
            this.mWaitDialog = new CustomProgressDialog(context);
            mWaitDialog.dialogId = dialogId;
            mWaitDialog.setCancelable(cancelAble);
            mWaitDialog.timeout = timeOut;
            // The presenter receives both cancel and timeout, which lead to onCancel and
            // onTimeout.
            mWaitDialog.setOnCancelListener(this);
            mWaitDialog.timeoutListener = this;

            mWaitDialog.show();
        }
    }

    protected void dismissWaitDialog() {
        // The field is cleared only together with a dismiss, so a dialog that is no longer showing
        // stays referenced until showWaitDialog replaces it.
        if (this.mWaitDialog != null && this.mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            this.mWaitDialog = null;
        }
    }
    
    /**
     * Starts the channel payment for a state 1 order; called from onBuyResponse after
     * onGetOrderInfo.
     */
    public abstract void startPay(MVOrderInfo mvOrderInfo);
    
    public abstract void retryPay(Context context);

    @Override
	public void onTimeout(CustomProgressDialog customProgressDialog, int dialogId) {
	    // dialogId comes from the dialog that timed out; ids other than the two constants are
	    // ignored.
	    switch (dialogId) {
		case WAITTING_ID_BUY:
			onQueryBuyErr("下单失败了");
			break;
		case WAITTING_ID_QUERY_STATE:
			onQueryOrderStatErr("查询订单状态超时了");
			break;
		default:
			break;
	    }
	}

    /**
     * Empty here; subclasses override these to act when the host resumes or is destroyed.
     */
    public void onResume() {
		
	}
    
    public void onDestroy() {
		
	}
    
    /**
     * Callbacks to the host: onGetOrderInfo before payment starts, onQueryPrePayResult for orders
     * that are not payable or failed, and onPaySuccess when the purchase counts as done.
     */
    public interface OnPayListener {
    	public void onGetOrderInfo(MVOrderInfo mvOrderInfo);
    	public void onQueryPrePayResult(MVOrderInfo mvOrderInfo, int state);
    	public void onPaySuccess(MVOrderInfoResult result, int networkId);
    }
}
