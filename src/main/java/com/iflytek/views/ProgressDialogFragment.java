/*
 * DialogFragment that shows a loading layout with an optional text line. The showMessage flag from
 * the constructor decides whether onCreateView shows the message on a white panel or hides it on a
 * transparent one, so message must be set before the view is created. Cancelling by back press or
 * by a touch outside calls the cancel listener with this fragment, and dismissal is forwarded to
 * the public dismissListener.
 */
package com.iflytek.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.common.ResourceIds;

/**
 * 带文本的loading对话框
 */
public class ProgressDialogFragment extends DialogFragment {

	public TextView messageView;
	private OnDialogCanceledListener cancelListener;
	public DialogInterface.OnDismissListener dismissListener;
	public String message;
	private int backgroundColor = 0xFFFFFFFF; // white
	private Context context;
	private View rootView;
	private boolean showMessage;

	/**
	 * Used when the framework recreates the fragment. Context, listener and showMessage are then
	 * left unset, so the message stays hidden and cancellation notifies no one.
	 */
	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(Context _context,
			OnDialogCanceledListener _cancelListener) {
		this(_context, _cancelListener, false);
	}

	public ProgressDialogFragment(Context _context,
			OnDialogCanceledListener _cancelListener, boolean _showMessage) {
		this.context = _context;
		this.cancelListener = _cancelListener;
		this.showMessage = _showMessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature must be requested before content is added. The transparent window
		// background lets the layout's own background show.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0));
		rootView = inflater.inflate(ResourceIds.LayoutResources.progress_text_dialog,
				container);
		this.setCancelable(true);
		messageView = (TextView)rootView
				.findViewById(ResourceIds.IdResources.progress);
		if (showMessage) {
			rootView.setBackgroundColor(backgroundColor);
			messageView.setVisibility(View.VISIBLE);
			// A null message shows as empty text.
			messageView.setText(this.message);
		} else {
			rootView.setBackgroundColor(0x00000000);
			messageView.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Called only for cancellation; a plain dismiss does not reach this listener.
		if (cancelListener != null)
			cancelListener.onDialogCanceled(this);
	}

	public interface OnDialogCanceledListener {
		void onDialogCanceled(ProgressDialogFragment sender);
	}

}
