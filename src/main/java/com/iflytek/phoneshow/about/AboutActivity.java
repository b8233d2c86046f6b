/*
 * Shows the about screen with the app version and a check-update entry, using the title shell
 * without a right button. Tapping the entry drives an UpgradeManager directly. It sets the
 * manager's update mode, sends a check request built with the common request parameters and the
 * session id, and shows a cancelable progress dialog whose cancellation goes to the manager.
 */
package com.iflytek.phoneshow.about;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.libappupdate.UpgradeManager;
import com.iflytek.libappupdate.q_check;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phresanduser.R;
import com.iflytek.utility.PackageUtils;
import com.iflytek.views.CustomProgressDialog;

/**
 * 关于界面
 */
public class AboutActivity extends PhoneShowBaseTitleActivity {
	private View mCheckUpdate;
	private UpgradeManager mUpgradeManager;

	@Override
	protected void onClickRightBtn() {

	}

	@Override
	protected String getActivtyTitle() {
		return "关于嗨宝来电";
	}

	@Override
	protected boolean isRightVisible() {
		return false;
	}

	@Override
	protected View getContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.psres_about, null);
		mCheckUpdate = view.findViewById(R.id.check_update);
		mCheckUpdate.setOnClickListener(this);
		TextView textView = (TextView)view.findViewById(R.id.app_version);
		// The version name is read for this app's own package, so the text shows the installed
		// build.
		textView.setText("Android "+PackageUtils.getVersionName(this, getPackageName()));
		return view;
	}

	@Override
	public void onClick(View v) {
		// super handles back and right-button taps before the update check.
		super.onClick(v);
		if (v == mCheckUpdate) {
			// The manager is created on the first tap and reused for later taps.
			if (null == mUpgradeManager) {
				mUpgradeManager = new UpgradeManager(this);
			}
			// 手动检查更新并显示等待框
			UpgradeManager manager = mUpgradeManager;
			manager.updateMode = 1;
			q_check check = new q_check();
			SmartCallReqParamsUtils.setCommonParams(check, manager.context);
			// The manager is both the listener of this request and of the dialog below, so results
			// and cancellation reach it.
			manager.checkRequest = new SmartCallGetRequest<>(SIDManager.getSID(manager.context), manager,
					check);
			manager.checkRequest.startRequest(manager.context);
			// A new dialog is created on each tap and replaces the manager's previous reference.
			manager.progressDialog = new CustomProgressDialog(manager.context);
			manager.progressDialog.setOnCancelListener(manager);
			manager.progressDialog.setCancelable(true);
			manager.progressDialog.show();
		}
	}

	@Override
	protected String getCurLoc() {
		return "4005";
	}
	
}
