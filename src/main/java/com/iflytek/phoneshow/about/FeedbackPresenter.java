/*
 * Sends user feedback as an s_usr_adv POST request and reports the outcome through toasts. comit
 * fills the request, starts it and shows a cancelable wait dialog. onRequestResponse dismisses
 * that dialog and, on success, calls the OnComitListener. Cancelling the dialog or calling destory
 * cancels the pending request and drops it, so these paths share the mRequest field.
 */
package com.iflytek.phoneshow.about;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.display.model.s_usr_adv;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

/**
 * 意见反馈的控制器
 */
public class FeedbackPresenter implements DialogInterface.OnCancelListener,
		HttpRequestListener {

	private Context mContext;
	private OnComitListener mListener;
	/** 等待框进度条 */
	private CustomProgressDialog mWaitDlg;
	private SmartCallPostRequest mRequest;

	public FeedbackPresenter(Context context, OnComitListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 提交反馈
	 * 
	 * @param desc
	 *            反馈内容
	 * @param connectway
	 *            联系方式
	 * */
	public void comit(String desc, String connectway) {
		s_usr_adv advice = new s_usr_adv();
		UserManager manager = UserManager.getInstance(mContext);
		MatrixUser user = manager.getUserInfo();
		// The contact type is 1 only when the entered contact equals the signed-in user's phone
		// exactly. For example, a prefilled phone left unchanged gives 1, while any edit, an empty
		// field or no user gives 0.
		if (null != user && StringUtils.isNotEmpty(user.phone)
				&& StringUtils.isNotEmpty(connectway)
				&& user.phone.equals(connectway)) {
			advice.contacttype = "1";
		} else {
			advice.contacttype = "0";
		}
		advice.desc = desc;
		advice.contact = connectway;
		advice.tp = "6";
		advice.pm = android.os.Build.MODEL;
		advice.systp = "1";
		// The system version is sent as the numeric SDK level, e.g. "23" on an API 23 device.
		advice.sysv = String.valueOf(android.os.Build.VERSION.SDK_INT);

		SmartCallReqParamsUtils.setCommonParams(advice, mContext);
		// Each call replaces mRequest, so cancel and destory reach only the most recent request.
		mRequest = new SmartCallPostRequest<>(
				SIDManager.getSID(mContext), this, advice);
		mRequest.startRequest(mContext);

		// The dialog is created once and reused; later calls only show it again.
		if (mWaitDlg == null) {
			mWaitDlg = new CustomProgressDialog(mContext, -1);
			mWaitDlg.setOnCancelListener(this);
			mWaitDlg.setCanceledOnTouchOutside(false);
			mWaitDlg.setCancelable(true);
		}
		mWaitDlg.show();
	}

	@Override
	public void onRequestResponse(HttpResult response, int requestId) {
		// Dismissed first so that every outcome, including a null response, clears the wait state.
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
		}

		// A null response is treated as a network failure.
		if (null == response) {
			Toast.makeText(mContext, R.string.network_err_please_retry,
					Toast.LENGTH_LONG).show();
		} else {
			BaseSmartCallResult ret = (BaseSmartCallResult) response;
			// requestId is read as a status here: 0 carries a result to check, 2 and 1 are network
			// failures, and other values show nothing.
			if (requestId == 0) {
				// 操作成功
				if (ret.requestSuc()) {
					Toast.makeText(mContext.getApplicationContext(), "提交成功",
							Toast.LENGTH_LONG).show();
					// The listener is told only after a successful result; failures keep the
					// screen open.
					if (mListener != null) {
						mListener.onComitSuc();

					}
				} else {
					/** 请求失败提示信息 */
					Toast.makeText(mContext, ret.retdesc, Toast.LENGTH_LONG)
							.show();
				}
			} else if (2 == requestId) {
				// 请求超时
				Toast.makeText(mContext, R.string.network_time_out,
						Toast.LENGTH_LONG).show();
			} else if (1 == requestId) {
				// 请求不可用
				if (NetworkHelper.isNetworkAvailable(mContext)) {
					// A reachable but failing network gives a retry hint, while no network asks
					// the user to check the connection.
					Toast.makeText(mContext,
							R.string.network_err_please_retry,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.check_internet_and_reload,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back on the dialog aborts the request and clears it, so a later destory has nothing left
		// to cancel.
		if (null != mRequest) {
			mRequest.cancelReq();
			mRequest = null;
		}
	}

	public void destory() {
		// Called from the activity's onDestroy; only the request is cancelled, and the dialog is
		// not dismissed here.
		if (null != mRequest) {
			mRequest.cancelReq();
			mRequest = null;
		}
	}

	public interface OnComitListener {
		public void onComitSuc();
	}
}
