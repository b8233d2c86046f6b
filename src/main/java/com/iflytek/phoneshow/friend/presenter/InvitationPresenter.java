/*
 * Opens a web share dialog that invites one chosen contact, attaches the SMS extension so the
 * invite can also go by text, and shows a toast on success or failure. Only one dialog is kept:
 * the previous one is hidden before a new one is built. Across onPause and onResume it remembers
 * whether the dialog was visible so that it can reappear.
 */
package com.iflytek.phoneshow.friend.presenter;

import android.content.Context;
import android.util.Log;

import com.iflytek.kystatistic.domain.StatInfo;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phoneshow.dialog.ShareWebDialog;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.utils.ToastMaker;

public class InvitationPresenter implements ShareDialog.OnShareDialogListener{
	
	private Context context;
	private ShareWebDialog shareDialog;
	private InvitationDialogExtend invitationExtend;
	/**
	 * True only when the dialog was showing at the last onPause.
	 */
	private boolean hasHideShareDialog = false;
	private String mLoc;
	private String mLocN;
	
	public InvitationPresenter(Context context, String mLoc, String mLocN){
		this.context = context;
		invitationExtend = new InvitationDialogExtend(context);
		this.mLoc = mLoc;
		this.mLocN = mLocN;
	}
	
	public void invitation(Contacters contacter){
		if(contacter != null){
			Log.d("invite", contacter.phone);
			// ConfigDao is initialised with the context here, before the share URL is read from
			// it.
			ConfigDao dao = ConfigDao.getInstance().init(context);
			String usid = UserManager.getInstance(context).getUsid();
			String url = dao.getShareNetShowUrl(context, null, usid);
			// The old dialog is hidden and dropped, not reused.
			if(shareDialog != null){
				shareDialog.hide();
			}
			shareDialog = new ShareWebDialog(context, this, url, "和我一起来玩嗨宝来电吧！", "嗨宝，让每一次通话嗨起来！", null);
			shareDialog.setDialogTitle("邀请" + contacter.name);
			// The same extension instance is shared by every dialog, so each invite overwrites the
			// contact it will text.
			invitationExtend.setContacters(contacter);
			shareDialog.setShareExtend(invitationExtend);
			shareDialog.setUseAnimation(true);
			shareDialog.setAnalyseParam(new StatInfo(mLoc, null, mLocN, null, null, null, 0));
			shareDialog.setShowNote(true, "邀请好友一起嗨！");
			shareDialog.show();
		}
	}

	@Override
	public void onShareSuccess(ShareDialog dialog, int platform) {
		ToastMaker.showLongToast("邀请成功");
	}

	@Override
	public void onShareFailed(ShareDialog dialog, int platform) {
		ToastMaker.showLongToast("邀请失败");
	}

	@Override
	public void onShareCancel(ShareDialog dialog) {
	}
	
	public void onDestroy(){
		if(shareDialog != null){
			shareDialog.hide();
		}
	}
	
	public void onPause(){
		// Visibility is recorded before hide, since hiding changes what isShowing reports.
		if(shareDialog != null && shareDialog.isShowing()){
			hasHideShareDialog = true;
		} else {
			hasHideShareDialog = false;
		}
		if(shareDialog != null){
			shareDialog.hide();
		}
	}
	
	public void onResume(){
		// The dialog is shown again only if it was visible at the last pause.
		if(shareDialog != null && hasHideShareDialog){
			shareDialog.show();
		}
	}
}
