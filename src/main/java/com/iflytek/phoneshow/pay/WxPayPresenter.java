/*
 * Pays an order through the WeChat SDK and feeds the reported outcome back into the base
 * presenter's flow. The constructor registers a local broadcast receiver for WXPAY_ATION, and
 * startPay sends a PayReq built from the order and sets mHasStartWxPay. The broadcast's result
 * code then clears that flag and leads to a server order query on success, a retry prompt on
 * failure, or a toast on cancel. If the screen resumes with the flag still set, the user is asked
 * whether payment finished; onDestroy unregisters the receiver.
 */
package com.iflytek.phoneshow.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.module.pay.MVOrderInfo;
import com.iflytek.phresanduser.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayPresenter extends BasePayPresenter {
	private PayReceiver mPayReceiver;

	/**
	 * True between sending a pay request and either a result broadcast or the next onResume.
	 */
	private boolean mHasStartWxPay = false;
	
	/**
	 * Result codes read from the WXPAY_RESULT_CODE extra of the broadcast.
	 */
	private static final int RET_SUC = 0;
	private static final int RET_FAIL = -1;
	private static final int RET_CANCEL = -2;
	
	/**
	 * The extra key and action of the broadcast that carries the pay result; its sender must use
	 * both.
	 */
	public static final String WXPAY_RESULT_CODE = "wxpay_result_code";
	
	public static final String WXPAY_ATION = "wx_pay_result.action";

	public WxPayPresenter(FragmentActivity context, OnPayListener listener) {
		super(context, listener);
		this.registerReceiver();
	}

	private void registerReceiver() {
		mPayReceiver = new PayReceiver();
		IntentFilter toWxPayIntentFilter = new IntentFilter();
		toWxPayIntentFilter.addAction(WXPAY_ATION);
		LocalBroadcastManager.getInstance(mContext)
				.registerReceiver(mPayReceiver, toWxPayIntentFilter);
	}


	@Override
	protected boolean checkPayCondition(Context context, String payType ) {
		// Uses the same app id from resources as startPay; if WeChat is not installed, a toast is
		// shown and the purchase stops before any request.
		IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(context,
				context.getString(R.string.share_WEIXIN_APP_ID),
				true);
		if (!mWeixinAPI.isWXAppInstalled()) {
			Toast.makeText(context, "你尚未安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public void startPay(MVOrderInfo mvOrderInfo) {
		// If onDestroy has cleared the receiver, a later payment registers it again.
		if(mPayReceiver == null) {
			registerReceiver();
		}
		String APP_ID = mContext.getString(R.string.share_WEIXIN_APP_ID);
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				APP_ID, true);
		// The app is registered under the same id that goes into the request.
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = mvOrderInfo.partnerid;
		req.prepayId = mvOrderInfo.prepayid;
		req.packageValue = mvOrderInfo.pkg;
		req.nonceStr = mvOrderInfo.noncestr;
		req.timeStamp = mvOrderInfo.timestamp;
		req.sign = mvOrderInfo.sign;
		api.sendReq(req);
		mHasStartWxPay = true;
	}

	@Override
	public void retryPay(Context context) {
		// Resends the last order's signed fields; nothing happens if no order was stored.
		if (mvOrderInfo != null) {
			this.startPay(mvOrderInfo);
		}
	}

	@Override
	public String getPayType() {
		return PAY_TYPE_WX;
	}

	private void onReceiverPaySuccess() {
		// A client-side success is confirmed with the server before onPaySuccess fires.
		requestOrderState(mContext);
	}

	private void onReceiverPayFail() {
		// No dialog is shown on a destroyed or finishing activity.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()) || mContext.isFinishing()) {
			return;
		}
		TwoSelectionDialog.showRightClickDialog(mContext, "微信支付失败，请重试", "取消",
				"重试", new TwoSelectionDialog.IOnSelectListener2() {

					@Override
					public void onSelectedLeft(TwoSelectionDialog dialog) {
					}

					@Override
					public void onSelectedRight(TwoSelectionDialog dialog) {
						retryPay(mContext);
					}
				});
	}

	private void onReceiverPayCancel() {
		Toast.makeText(mContext, "支付未完成", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		// Covers a return from WeChat with no broadcast received, where confirming starts the
		// order query. The flag is cleared as soon as the prompt shows, so it appears once per
		// payment.
		if(this.mHasStartWxPay) {
			TwoSelectionDialog
					.showRightClickDialog(
							mContext, "系统正在请求支付结果，确认已完成支付？",
							"未完成", "确认完成",
							new TwoSelectionDialog.IOnSelectListener2() {

								@Override
								public void onSelectedLeft(
										TwoSelectionDialog dialog) {
								}

								@Override
								public void onSelectedRight(
										TwoSelectionDialog dialog) {
									requestOrderState(mContext);
								}
							});
			this.mHasStartWxPay = false;
		}
	}

	@Override
	public void onDestroy() {
	    if(mPayReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayReceiver);
		}
		mPayReceiver = null;
	}



	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WXPAY_ATION.equals(action)) {
				mHasStartWxPay = false;
				// A missing extra reads as 0, the success code, which still only starts a server
				// query; unknown codes do nothing.
				int resultCode = intent.getIntExtra(WXPAY_RESULT_CODE, 0);
				switch (resultCode) {
				case RET_SUC:
					onReceiverPaySuccess();
					break;
				case RET_FAIL:
					onReceiverPayFail();
					break;
				case RET_CANCEL:
					onReceiverPayCancel();
					break;
				}
			}
		}
	}
}
