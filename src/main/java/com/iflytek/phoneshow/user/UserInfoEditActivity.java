/*
 * Lets the user edit name, head picture, sex and constellation, starting from the profile
 * UserManager holds and keeping edits in local fields until they are saved. getContentView copies
 * the stored profile into mName, mHeadUrl, mSex and mStar and shows it. onClick opens the name
 * screen, the picture flow or the list dialogs through UserLogic, and each of these writes back
 * into those fields. Saving sends the four fields plus the stored phone to UserLogic.saveuserInfo
 * and finishes once modifySuc is called. Leaving by the back key or the title back button first
 * runs checkSaveInfo, which stops the exit and asks about saving when anything differs.
 */
package com.iflytek.phoneshow.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.dialog.user.DialogModifyUserLogic;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

import java.io.File;

public class UserInfoEditActivity extends PhoneShowBaseTitleActivity implements View.OnClickListener,UserLogic.OnUserIconListener{
	public static final String USER_NAME = "name";
	public static final int RESULT_MODIFY_NAME = 100;

	private View mHeadLayout;
	private View mPhoneLayout;
	private View mSexLayout;
	private View mNameLayout;
	private View mStarLayout;
	private TextView mNameTv;
	private SimpleDraweeView mHeadImg;
	private TextView mSexTv;
	private TextView mStarTv;
	private TextView mPhoneTv;
	private View mBackBtn;
	private View mSaveBtn;
	private MatrixUser mUserInfo;
	private String mSex; // 性别
	private String mStar;// 星座
	private String mHeadUrl;
	private String mName;
	private UserLogic mUserLogic;
	
	/**
	 * The caller's location tag travels in the "Key_loc" extra.
	 */
	public static void start(Context context,String loc){
		Intent intent = new Intent(context,UserInfoEditActivity.class);
		intent.putExtra("Key_loc", loc);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UserLogic gets the inherited mLoc and this activity, and handles the picture and
		// list-dialog flows started from onClick.
		mUserLogic = new UserLogic(this, mLoc);
		mLocN = "资料修改";
	}

	@Override
	protected String getCurLoc() {
		return "2002";
	}

	protected String getActivtyTitle() {
		return "编辑个人资料";
	}

	protected boolean isRightVisible() {
		return false;
	}

	protected void onClickRightBtn() {
	}

	/**
	 * Only falls through to the normal back handling when no save prompt was shown; otherwise the
	 * dialog's buttons decide whether to finish.
	 */
	protected void onClickBack() {
		if(!checkSaveInfo()){
			super.onClickBack();			
		}
	}

	protected View getContentView() {
		View content = LayoutInflater.from(this).inflate(
				R.layout.psres_activity_edit_userinfo, null);
		mBackBtn = content.findViewById(R.id.back);
		mNameLayout = content.findViewById(R.id.name_layout);
		mHeadLayout = content.findViewById(R.id.headimg_layout);
		mSexLayout = content.findViewById(R.id.sex_layout);
		mStarLayout = content.findViewById(R.id.star_layout);
		mPhoneLayout = content.findViewById(R.id.phone_layout);

		mNameLayout.setOnClickListener(this);
		mHeadLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mStarLayout.setOnClickListener(this);

		mNameTv = (TextView) content.findViewById(R.id.name);
		mHeadImg = (SimpleDraweeView) content.findViewById(R.id.headimg);
		mSexTv = (TextView) content.findViewById(R.id.sex);
		mStarTv = (TextView) content.findViewById(R.id.star);
		mPhoneTv = (TextView) content.findViewById(R.id.phone);
		mSaveBtn = content.findViewById(R.id.confirm);
		mSaveBtn.setOnClickListener(this);

		// The stored user is dereferenced without a check, and its values become the baseline that
		// checkSaveInfo compares the edits against.
		mUserInfo = UserManager.getInstance(this).getUserInfo();
		mName = mUserInfo.usnm;
		mHeadUrl = mUserInfo.pic;
		mSex = mUserInfo.sex;
		mStar = mUserInfo.constellation;

		mNameTv.setText(mUserInfo.usnm);
		com.daimajia.slider.library.image.FrescoUtils.setImageUrl(mHeadImg, mUserInfo.pic);
		// Sex is stored as an index string into MatrixUser.SEXS, so "1" shows SEXS[1]; an
		// unparsable or out-of-range value is caught and logged, and the label keeps its layout
		// text.
		try {
			mSexTv.setText(MatrixUser.SEXS[NumberUtils
					.parseInt(mUserInfo.sex)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mStarTv.setText(MatrixUser.STARS[NumberUtils
					.parseInt(mUserInfo.constellation)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPhoneTv.setText(mUserInfo.phone);
		return content;
	}

	public void onClick(View view) {
		super.onClick(view);
		if (view == mNameLayout) {
			Intent intent = new Intent(this, ModifyUserNameActivity.class);
			// The name currently shown is handed over, and the edited name comes back in
			// onActivityResult under RESULT_MODIFY_NAME.
			intent.putExtra(USER_NAME, mNameTv.getText().toString());
			startActivityForResult(intent, RESULT_MODIFY_NAME);
		}else if (view == mHeadLayout) {
			mUserLogic.modifyUserHead(this, this);
		} else if (view == mSexLayout) {
			mUserLogic.modifyUserSex(new DialogModifyUserLogic.OnDialogListItemListener() {

				public void onItemClicked(int which, String msg) {
					// A negative index means nothing was picked. The choice is kept as an index
					// string, such as 0 becoming "0", which matches the stored sex format that
					// checkSaveInfo compares.
					if (which >= 0) {
						mSex = String.valueOf(which);
						try {
							mSexTv.setText(MatrixUser.SEXS[which]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if (view == mStarLayout) {
			mUserLogic.modifyUserStar(new DialogModifyUserLogic.OnDialogListItemListener() {

				public void onItemClicked(int which, String msg) {
					if (which >= 0) {
						try {
							// mStar is set before the array lookup, so an out-of-range index is
							// still recorded even though the label stays unchanged.
							mStar = String.valueOf(which);
							mStarTv.setText(MatrixUser.STARS[which]);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		} else if (view == mSaveBtn) {
			// Logs event code "27" for the save click before the request is sent.
			AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, null, null, "27", 0, null);
			// The phone is passed through unchanged from the stored profile, since nothing on this
			// screen edits it.
			mUserLogic.saveuserInfo(mStar, mUserInfo.phone, mSex, mName,
					mHeadUrl, new UserLogic.OnModifyUserListener() {

						@Override
						public void modifySuc() {
							UserInfoEditActivity.this.finish();
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mUserLogic != null){
			mUserLogic.destroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with an empty name, or any result other than RESULT_OK, leaves mName and the
		// label as they were.
		if ( requestCode == RESULT_MODIFY_NAME) {
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra(USER_NAME);
				if (StringUtils.isNotEmpty(name)) {
					mName = name;
					mNameTv.setText(mName);
				}
			}
		}else if(requestCode == 501 ||
				requestCode == 503 ||
				requestCode == 502){
			// head image requests, handled by UserLogic
			if(mUserLogic != null){
				mUserLogic.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void update(File imageFile, Drawable placeholderImage) {
		// Shows the chosen local file with the given placeholder; mHeadUrl is only changed in
		// onUrlChanged.
		mHeadImg.getHierarchy().setPlaceholderImage(placeholderImage);
		String path = imageFile.getAbsolutePath();
		com.daimajia.slider.library.image.FrescoUtils.setImageSmart(mHeadImg, path);
	}

	@Override
	public void onUrlChanged(String imgUrl,boolean isSuc) {
		// mHeadUrl is stored before the success check, so a URL reported with isSuc false still
		// counts as a change in checkSaveInfo, even though the image is not refreshed.
		mHeadUrl = imgUrl;
		if(!isSuc){
			return;
		}
		// An empty URL falls back to the default header drawable.
		if(StringUtils.isEmpty(imgUrl)){
			com.daimajia.slider.library.image.FrescoUtils.setImageResource(mHeadImg, R.drawable.psres_user_def_header);
		}else{
			com.daimajia.slider.library.image.FrescoUtils.setImageUrl(mHeadImg, imgUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press while the save prompt is showing.
		if(keyCode == KeyEvent.KEYCODE_BACK && checkSaveInfo()){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean checkSaveInfo(){
		boolean showDialog = false;
		if(mUserInfo != null){
			// Each comparison ignores case and treats null and empty as equal. For example, a
			// stored "Tom" against an edited "tom" counts as the same, and a stored null against
			// "" counts as the same too.
			boolean isSameName = (StringUtils.isEmpty(mUserInfo.usnm) && StringUtils.isEmpty(mName)) 
					|| (StringUtils.isNotEmpty(mUserInfo.usnm) && mUserInfo.usnm.equalsIgnoreCase(mName))
					|| (StringUtils.isNotEmpty(mName) && mName.equalsIgnoreCase(mUserInfo.usnm));
			boolean isSamePic = (StringUtils.isEmpty(mUserInfo.pic) && StringUtils.isEmpty(mHeadUrl)) 
					|| (StringUtils.isNotEmpty(mUserInfo.pic) && mUserInfo.pic.equalsIgnoreCase(mHeadUrl))
					|| (StringUtils.isNotEmpty(mHeadUrl) && mHeadUrl.equalsIgnoreCase(mUserInfo.pic));
			boolean isSameSex = (StringUtils.isEmpty(mUserInfo.sex) && StringUtils.isEmpty(mSex)) 
					|| (StringUtils.isNotEmpty(mUserInfo.sex) && mUserInfo.sex.equalsIgnoreCase(mSex))
					|| (StringUtils.isNotEmpty(mSex) && mSex.equalsIgnoreCase(mUserInfo.sex));
			boolean isSameStar = (StringUtils.isEmpty(mUserInfo.constellation) && StringUtils.isEmpty(mStar)) 
					|| (StringUtils.isNotEmpty(mUserInfo.constellation) && mUserInfo.constellation.equalsIgnoreCase(mStar))
					|| (StringUtils.isNotEmpty(mStar) && mStar.equalsIgnoreCase(mUserInfo.constellation));
			
			// A difference in any one of the four fields is enough to show the prompt; with no
			// stored user, no prompt is ever shown.
			if(!isSameName || !isSamePic || !isSameSex || !isSameStar){
				TwoSelectionDialog dialog = new TwoSelectionDialog(this, "是否保存修改?", "否", "是", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
					
					@Override
					public void onDismiss(TwoSelectionDialog dialog) {
						
					}
					
					@Override
					public void onClickRight(TwoSelectionDialog dialog) {
						dialog.dismissAllowingStateLoss();
						// Uses the same save call as the save button, but without logging the
						// analytics event.
						mUserLogic.saveuserInfo(mStar, mUserInfo.phone, mSex, mName,
								mHeadUrl, new UserLogic.OnModifyUserListener() {

									@Override
									public void modifySuc() {
										UserInfoEditActivity.this.finish();
									}
								});
					}
					
					@Override
					public void onClickMessage(TwoSelectionDialog dialog) {
						
					}
					
					@Override
					public void onClickLeft(TwoSelectionDialog dialog) {
						// The "否" answer drops the edits and closes the screen.
						dialog.dismissAllowingStateLoss();
						UserInfoEditActivity.this.finish();
					}
				});
				dialog.show(getFragmentManager(), null);
				showDialog=true;
			}
		}
		return showDialog;
	}
}
