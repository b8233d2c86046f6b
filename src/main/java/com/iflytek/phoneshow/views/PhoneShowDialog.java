/*
 * Builds a prompt dialog with confirm and cancel buttons, inflating its views in every constructor
 * so that title, content, button text and single-button mode can be set before show. Both buttons
 * send clicks to one listener supplied by the caller, which tells them apart by comparing the view
 * id with DIALOG_BTN_CANCEL or DIALOG_BTN_CONFIRM. The title bar stays hidden until a non-empty
 * title is set.
 */
package com.iflytek.phoneshow.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshowbase.R;

/**
 * 提示信息对话框
 */
public class PhoneShowDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, yet reassigned by init from the inflated button ids each time a dialog is built;
	 * read them only after one exists.
	 */
	public static int DIALOG_BTN_CANCEL; // 取消 按钮
	public static int DIALOG_BTN_CONFIRM; // 确定 按钮

	private TextView phoneShowDialogCancel;
	private TextView phoneShowDialogConfirm;
	private TextView phoneShowDialogTitle;
	private TextView phoneShowDialogContent;

	private View titleLayout;
	private View confirmBtnLayout;
	private View cancelBtnLayout;

	private View.OnClickListener onClickListener;

	/**
	 * Has effect only through setSingleButton, which also refreshes the buttons; until then the
	 * layout's own button visibility applies.
	 */
	boolean isSingleButton = false; // 是否只有确定按钮

	public PhoneShowDialog(Context context) {
		super(context);
		init();
	}

	public PhoneShowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public PhoneShowDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public void setSingleButton(boolean isSingleButton) {
		this.isSingleButton = isSingleButton;
		refreshButton();
	}

	private void init() {

		// 设置对话框布局
		setContentView(R.layout.phoneshow_dialog_layout);

		titleLayout = findViewById(R.id.titleLayout);

		confirmBtnLayout = findViewById(R.id.confirmBtnLayout);

		cancelBtnLayout = findViewById(R.id.cancelBtnLayout);

		// 获取两个按钮对象
		phoneShowDialogCancel = (TextView) findViewById(R.id.phoneShowDialogCancel);
		phoneShowDialogConfirm = (TextView) findViewById(R.id.phoneShowDialogConfirm);

		phoneShowDialogTitle = (TextView) findViewById(R.id.phoneShowDialogTitle);
		phoneShowDialogContent = (TextView) findViewById(R.id.phoneShowDialogContent);

		// 设置两个按钮的点击事件
		phoneShowDialogCancel.setOnClickListener(this);
		phoneShowDialogConfirm.setOnClickListener(this);

		DIALOG_BTN_CANCEL = phoneShowDialogCancel.getId();
		DIALOG_BTN_CONFIRM = phoneShowDialogConfirm.getId();

		setTitle(null);// 标题为空时, 自动隐藏掉标题栏
	}

	/**
	 * 自定义标题, 为空时隐藏掉标题栏
	 */
	public void setTitle(String title) {
		// Null and empty both hide the bar, and the text is set in either case.
		if (TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
		phoneShowDialogTitle.setText(title);
	}

	/**
	 * 自定义取消按钮上显示的文字
	 */
	public void setCancelButtonText(String text) {
		phoneShowDialogCancel.setText(text);
	}

	/**
	 * 自定义确定按钮上显示的文字
	 */
	public void setConfirmButtonText(String text) {
		phoneShowDialogConfirm.setText(text);
	}

	/**
	 * 刷新确定按钮显示的样式, 当提示框只有确定按钮时, 按钮背景不同.
	 */
	private void refreshButton() {
		// Confirm is always made visible; single mode gives it the centered background and hides
		// cancel, otherwise it takes the right-side background and cancel shows.
		confirmBtnLayout.setVisibility(View.VISIBLE);
		if (isSingleButton) {
			phoneShowDialogConfirm.setBackgroundResource(R.drawable.phoneshow_dialog_center_btn_bg);
			cancelBtnLayout.setVisibility(View.GONE);
		} else {
			phoneShowDialogConfirm.setBackgroundResource(R.drawable.phoneshow_dialog_right_btn_bg);
			cancelBtnLayout.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 对话框中间显示的对话文字
	 */
	public void setContent(String text) {
		phoneShowDialogContent.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped, and nothing here dismisses the dialog,
		// so the listener must do that itself.
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}

}
