/*
 * Supplies a title-bar screen shell that subclasses fill in. The base layout is fixed here, and
 * the title bar views are looked up and wired to this activity's click handler. onInitViews then
 * sets the title, shows or hides the right button and places the subclass content view below the
 * title bar. Back finishes the activity by default, and the right button routes to the subclass.
 * One wait dialog is kept in mWaitDlg, and its cancellation is reported to this activity's
 * onCancel.
 */
package com.iflytek.phoneshow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.phoneshowbase.R;
import com.iflytek.views.CustomProgressDialog;

/**
 * 带标题的ACTIVITY
 * 
 */
public abstract class PhoneShowBaseTitleActivity extends PhoneShowBaseActivity
		implements DialogInterface.OnCancelListener, View.OnClickListener {
	protected RelativeLayout mRoot;
	protected TextView mTitleTv;
	protected View mBackBtn;
	protected TextView mRightTv;
	protected View mLine;
	
	
	/** 等待框进度条 */
	private CustomProgressDialog mWaitDlg;

	/** 标题栏右侧按钮是否显示 */
	protected abstract boolean isRightVisible();

	protected abstract void onClickRightBtn();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract String getActivtyTitle();

	/** 获取组件需要填充的布局 */
	protected abstract View getContentView();

	@Override
	protected int onGetLayoutId() {
		return R.layout.psres_base_title_activity;
	}

	@Override
	protected void findViewById() {
		// These ids must exist in the layout from onGetLayoutId; a missing one leaves a null
		// field, and the setOnClickListener calls below would throw a NullPointerException.
		mRoot = (RelativeLayout) findViewById(R.id.root);
		mTitleTv = (TextView) findViewById(R.id.title);
		mBackBtn = findViewById(R.id.back);
		mRightTv = (TextView) findViewById(R.id.right_btn);
		mLine = findViewById(R.id.line);
		
		mBackBtn.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
	}

	@Override
	protected void onInitViews() {
		// Reads the fields assigned in findViewById, so it relies on that having run first.
		mTitleTv.setText(getActivtyTitle());
		if (isRightVisible()) {
			mRightTv.setVisibility(View.VISIBLE);
		} else {
			mRightTv.setVisibility(View.GONE);
		}
		View contentView = getContentView();
		if (contentView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The content is anchored below title_layout and fills the rest of the root; a null
			// content view leaves that area empty.
			params.addRule(RelativeLayout.BELOW, R.id.title_layout);
			mRoot.addView(contentView, params);
		}
		// Raising the line again after addView keeps it drawn above the content just added, which
		// would otherwise be on top in z-order.
		mLine.bringToFront();
	}

	@Override
	public void onClick(View view) {
		// Matches by identity against the stored views; the shown subclasses call super first, so
		// back and right keep working next to their own buttons.
		if (view == mBackBtn) {
			onClickBack();
		} else if (view == mRightTv) {
			onClickRightBtn();
		}

	}

	protected void onClickBack() {
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	/**
	 * 显示等待框
	 * 
	 * @param cancelable
	 *            等待框是否可以点击返回键关闭
	 * */
	protected void showWaitDlg(boolean cancelable) {
		// A new dialog is built only when none is showing, so repeated calls while one is visible
		// do nothing, and a dismissed or cancelled old instance is replaced.
		if (mWaitDlg == null || !mWaitDlg.isShowing()) {
			mWaitDlg = new CustomProgressDialog(this, -1);
			mWaitDlg.setCancelable(cancelable);
			mWaitDlg.setOnCancelListener(this);
			mWaitDlg.show();
		}
	}

	/**
	 * 关闭等待框
	 * */
	protected void dismissWaitDlg() {
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			// Clearing the reference lets the next showWaitDlg create a fresh dialog.
			mWaitDlg = null;
		}
	}
}
