/*
 * Share dialog for a web link: each platform button forwards the stored URL, title and description
 * to the inherited ShareHelper. This dialog acts as the OnShareListener and relays results to its
 * own listener.
 */
package com.iflytek.phoneshow.dialog;

import android.content.Context;
import android.util.Log;

import com.iflytek.utility.StringUtils;

/**
 * 分享链接对话框
 */
public class ShareWebDialog extends ShareDialog {

	private String mShareUrl;

	private String mTitle;

	private String mDesc;

	private String mWbShareDesc;

	public ShareWebDialog(Context context, OnShareDialogListener listener,
			String url, String title, String desc, String logoUrl) {
		super(context, listener, logoUrl);
		mShareUrl = url;
		mTitle = title;
		// Null descriptions become empty, so the Weibo and QQ paths never receive null from mDesc.
		mDesc = desc != null ? desc : "";
		Log.d("share", "shareurl: " + url);
	}

	public void setWbShareDesc(String content) {
		mWbShareDesc = content;
	}

	@Override
	public void onFriendCircelShare() {
		// 微信朋友圈
		if (mShareHelper != null) {
			mShareHelper.shareWebToWxCircle(mTitle, mDesc, mShareUrl, this);
		}
	}

	@Override
	public void onWeixinShare() {
		// 微信会话
		if (mShareHelper != null) {
			mShareHelper.shareWebToWxFds(mTitle, mDesc, mShareUrl, this);
		}
	}

	@Override
	public void onSinaShare() {
		if (mShareHelper != null) {
			// Weibo text prefers the value from setWbShareDesc when it is non-empty, and otherwise
			// uses the description.
			String wbDesc = StringUtils.isNotEmpty(mWbShareDesc) ? mWbShareDesc : mDesc != null ? mDesc : mTitle;
			mShareHelper.shareWebToWb(mTitle, mDesc, wbDesc, mShareUrl, this);
		}
	}

	@Override
	public void onQQShare() {
		// 分享至QQ
		if (mShareHelper != null) {
			mShareHelper.shareToQQ(mTitle, mThumbPicUrl, mShareUrl, mDesc, this);
		}
	}

	@Override
	public void onQQZoneShare() {
		// 分享至QQ Zone
		if (mShareHelper != null) {
			mShareHelper.shareToQQZone(mTitle, mThumbPicUrl, mShareUrl, mDesc,
					this);
		}
	}

	@Override
	public void onShareSuccess(int shareType) {
		if (mListener != null) {
			mListener.onShareSuccess(this, shareType);
		}
		// The dialog hides only on success; a failure keeps it open for another try.
		hide();
	}

	@Override
	public void onShareFailed(int shareType) {
		if (mListener != null) {
			mListener.onShareFailed(this, shareType);
		}
	}
}
