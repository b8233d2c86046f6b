/*
 * Collects feedback text and a contact entry and hands them to a FeedbackPresenter, which sends
 * them and calls onComitSuc to close the screen. getContentView builds the form and sets the
 * location fields used by the event log. It also limits the content to 500 characters, prefills
 * the contact with the signed-in user's phone and schedules the soft keyboard toggle. Destroying
 * the screen has the presenter cancel any pending request.
 */
package com.iflytek.phoneshow.about;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.iflytek.common.ResourceIds;
import com.iflytek.common.util.EditTextLengthFilter;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;
import com.iflytek.utility.SoftInputToggleTask;

import java.util.Timer;

/**
 * 意见反馈
 */
public class FeedbackActivity extends PhoneShowBaseTitleActivity implements
		FeedbackPresenter.OnComitListener {

	private EditText mAddressText;
	private EditText mFeedContent;
	private View mCommit;
	private FeedbackPresenter mPresenter;
	
	@Override
	protected void onClickRightBtn() {
	}

	@Override
	protected String getActivtyTitle() {
		return "意见反馈";
	}

	@Override
	protected boolean isRightVisible() {
		return false;
	}

	@Override
	protected View getContentView() {
		// Set here because the commit handler logs the event with these inherited location fields.
		mLoc = "1003|2009|4002";
		mLocN = "意见反馈";
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.psres_feedback, null);
		// Created with this activity both as context and as the success listener.
		mPresenter = new FeedbackPresenter(this, this);
		mAddressText = (EditText) view
				.findViewById(R.id.editfeedbackaddress);
		mFeedContent = (EditText) view
				.findViewById(R.id.editfeedbackcontent);
		// 反馈内容限制为500字
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new EditTextLengthFilter(
				mFeedContent, this, 500);

		// Cast back only to clear showToast on the same instance that is installed below.
		EditTextLengthFilter constentFilter = (EditTextLengthFilter) filter[0];
		constentFilter.showToast = false;
		mFeedContent.requestFocus();
		mFeedContent.setFilters(filter);

		mCommit = view.findViewById(R.id.feedbackcommit);
		mCommit.setOnClickListener(this);
		
		UserManager manager = UserManager.getInstance(this);
		MatrixUser user = manager.getUserInfo();
		// Prefills only when a user with a non-empty phone exists; the presenter later compares
		// the contact with this phone to choose the contact type.
		if (null != user && StringUtils.isNotEmpty(user.phone)) {
			mAddressText.setText(user.phone);
		}
		
		Timer timer = new Timer();
		// Runs once after 600 ms on the timer's thread; the task receives the timer as well.
		timer.schedule(new SoftInputToggleTask(this,timer), 600);
		
		return view;
	}
	
	
	@Override
	public void onComitSuc() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mCommit) {
			String addr = mAddressText.getText().toString();
			final String content = mFeedContent.getText().toString();
			// Empty content is rejected with a shake instead of a request, while an empty contact
			// is still allowed.
			if(StringUtils.isEmpty(content)){
				Animation shake = AnimationUtils.loadAnimation(mFeedContent.getContext(),
						ResourceIds.AnimResources.com_shake);
				mFeedContent.startAnimation(shake);
			}else{
				mPresenter.comit(content, addr);
				// The event is logged as soon as the request is started, before its result is
				// known.
				AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, null, null, "30", 0, null);
			}
		}
	}

	@Override
	protected String getCurLoc() {
		return "4002";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is created only in getContentView, so the null check covers the case where
		// that did not run.
		if(null != mPresenter) {
			mPresenter.destory();
		}
	}
}
