/*
 * Maps a pay type to its presenter: only PAY_TYPE_WX yields one, and any other value, null
 * included, is logged and returns null.
 */
package com.iflytek.phoneshow.pay;

import android.support.v4.app.FragmentActivity;

import com.iflytek.utility.LogUtils;

public  class PayPresenterFactory {
	private static final String TAG = "PayPresenterFactory";
	public static BasePayPresenter createPayPresenter (FragmentActivity fragmentActivity, String payType, BasePayPresenter.OnPayListener listener) {
		BasePayPresenter presenter = null;
		if (BasePayPresenter.PAY_TYPE_WX.equals(payType)) {
			presenter = new WxPayPresenter(fragmentActivity, listener);
		} else {
			LogUtils.logError(TAG, "getPayPresenter: you post a wrong type!!!");
		}
		return presenter;
	}
}
