/*
 * Progress dialog with an optional timeout. show posts message 0 to the handler after the timeout.
 * If the dialog is still showing when that message arrives and a timeout listener is set, the
 * dialog is dismissed and the listener is told its dialogId. dismiss removes the pending message
 * first, so a dialog closed earlier gets no timeout.
 */
package com.iflytek.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.iflytek.common.ResourceIds;

public class CustomProgressDialog extends Dialog {

	public int dialogId;
	public TimeoutListener timeoutListener = null;
	/**
	 * Zero becomes 30000 ms on show, and a negative value disables the timeout. The one-argument
	 * constructor passes 0.
	 */
	public int timeout = -1;

	public Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without a listener the message does nothing and the dialog stays open.
				if (null != timeoutListener && isShowing()) {
					dismiss();
					timeoutListener.onTimeout(CustomProgressDialog.this, dialogId);
				}
				break;
			default:
				break;
			}
		}
	};

	public CustomProgressDialog(Context context, int timeoutInMillisecond) {
		super(context);
		timeout = timeoutInMillisecond;
		setCanceledOnTouchOutside(false);
	}

	public CustomProgressDialog(Context context) {
		this(context, 0);
	}

	@Override
	public void show() {
		if (timeout == 0)
			timeout = 30000;

		if (timeout > 0) {
			handler.sendEmptyMessageDelayed(0, timeout);
		}
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 除去Title
		
		this.setContentView(ResourceIds.LayoutResources.progress_dialog);
		
		//去除对话框的背景色
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void dismiss() {
		handler.removeMessages(0);
		try {
			super.dismiss();
		} catch (Exception e) {

		}
	}

	public interface TimeoutListener {
		void onTimeout(CustomProgressDialog dialog, int dialogId);
	}
}
