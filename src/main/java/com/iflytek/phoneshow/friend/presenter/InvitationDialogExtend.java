/*
 * Adds an SMS option to a share dialog: it supplies the pane layout and hooks clicks on the SMS
 * view. On a click it opens the system SMS composer, addressed to the current contact and filled
 * with a preset message. setContacters must run before a click, because onClick reads the
 * contact's phone. onSetClickEvent also stores the analytics tags that are logged on the click.
 */
package com.iflytek.phoneshow.friend.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;
import java.util.List;

public class InvitationDialogExtend implements View.OnClickListener, ShareDialog.IShareExtend{
	private Context context;
	private String mContent;
	private Contacters contacters;
	private View smsLayout;
	private String mLoc;
	private String mLocN;
	
	public InvitationDialogExtend(Context context){
		this.context = context;
	}
	
	
	/**
	 * A non-empty message given here replaces the default SMS text.
	 */
	public InvitationDialogExtend(Context context,String message){
		this.context = context;
		this.mContent = message;
	}
	
	public void setContacters(Contacters  con){
		this.contacters = con;
	}

	@Override
	public int getLayoutId() {
		return R.layout.share_pane_invitation;
	}
	
	@Override
	public void onSetClickEvent(View dialogView, String loc, String locN) {
		smsLayout = dialogView.findViewById(R.id.share_sms_view);
		if (smsLayout != null) {
			smsLayout.setOnClickListener(this);
		}
		mLoc = loc;
		mLocN = locN;
	}
	
	@Override
	public List<View> getShareViewList() {
		List<View> viewList = new ArrayList<View>(1);
		
		viewList.add(smsLayout);
		return viewList;
	}


	@Override
	public void onClick(View v) {

		if(context == null){
			return;
		}
		
		AnalyseEventPlatformManager.logEvent(context, mLoc, null, mLocN, null, null, null, "18", 0, null);
		
		//构建点对点短信Uri
		Uri smsToUri = Uri.parse("smsto:" + contacters.phone);
		
		//创建意图，跳转至短信界面
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		
		ConfigDao dao = ConfigDao.getInstance();
		String shareurl = dao.getAppDownloadUrl();
		// The custom message wins; otherwise the default invite text is used, with the app's
		// download URL appended.
		if(StringUtils.isNotEmpty(mContent)) {
			intent.putExtra("sms_body", mContent);
		} else {
			//设置默认信息
			intent.putExtra("sms_body", "俺正在用嗨宝来电，自从用了嗨宝，打电话接电话再也不无聊了，快点下载和我一起用呗："+shareurl);
		}
		
		//跳转
		context.startActivity(intent);
	}
}
