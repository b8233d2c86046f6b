/*
 * Shows a dialog with two choices, set the local show or set the net show, plus cancel, and
 * reports each choice to an OnSetPhoneShowDialogListener. setImageUrl stores both preview URLs
 * and, once the views exist, decides for each option whether to show a first-use tip or the
 * preview image, based on flags in the "set.show.tip" SharedPreferences. onCreateView inflates the
 * layout and then calls setImageUrl with the stored URLs, so URLs may be given before or after the
 * view is built. Picking an option records its tip as seen, so the next time the dialog opens it
 * shows the preview image instead of the tip. Any dismissal is forwarded to the listener.
 */
package com.iflytek.phoneshow.detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.image.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.UrlEncodeUtil;
import com.iflytek.phoneshow.dialog.DialogUtils;
import com.iflytek.phresanduser.R;
import android.support.v4.view.ViewCompat;

public class SetPhoneShowDialogFragment extends DialogFragment implements  View.OnClickListener{
	/**
	 * Comes from the three-argument constructor, or from onAttach when the no-argument constructor
	 * was used; the preference reads and the background lookup need it to be non-null.
	 */
	private Context context;
	private SimpleDraweeView localShowImage;
	private SimpleDraweeView netShowImage;
	private View localShowTipView;
	private View netShowTipView;
	private String localShowUrl;
	private String netShowUrl;
	private View setLocalView;
	private View setNetView;
	private View cancelView;
	private OnSetPhoneShowDialogListener listener;
    /**
     * When false, the net option and its separator are hidden and the local option gets the
     * background used for a lone row.
     */
    private boolean showSetNetShow=true;
	
	public SetPhoneShowDialogFragment(){
	}
	
	public SetPhoneShowDialogFragment(Context context ,boolean showSetNetShow,OnSetPhoneShowDialogListener listener){
		this.context=context;
		this.showSetNetShow=showSetNetShow;
		this.listener=listener;
	}
	
	public void setImageUrl(String localShowUrl, String netShowUrl){
		this.localShowUrl=localShowUrl;
		this.netShowUrl= netShowUrl;
		if(netShowUrl!=null){
			if(netShowUrl.startsWith("http://")||netShowUrl.startsWith("https://")){
				this.netShowUrl=UrlEncodeUtil.encodeChineseChars(this.netShowUrl,"gbk");
			}
		}
		if(localShowUrl!=null){
			if(localShowUrl.startsWith("http://")||localShowUrl.startsWith("https://")){
				this.localShowUrl=UrlEncodeUtil.encodeChineseChars(this.localShowUrl,"gbk");
			}
		}
		
		// A null image view means onCreateView has not run yet; the URLs are kept and applied
		// there.
		if(localShowImage!=null){
			boolean hasShowLocalTip=hasShowTip(false);
			boolean hasShowNetTip=hasShowTip(true);
			// The tip flag defaults to false, so on first use the tip is shown and the image is
			// hidden; after that the image is shown only when a URL is present.
			if(hasShowLocalTip){
				localShowTipView.setVisibility(View.GONE);
				if(TextUtils.isEmpty(localShowUrl)){
					localShowImage.setVisibility(View.GONE);
					// Clearing the drawable stops an earlier preview from staying attached to the
					// hidden view.
					localShowImage.setImageDrawable(null);
				}else{
					localShowImage.setVisibility(View.VISIBLE);
					FrescoUtils.setImageSmart(localShowImage, this.localShowUrl);
				}
			}else{
				localShowTipView.setVisibility(View.VISIBLE);
				localShowImage.setVisibility(View.GONE);
			}
			
			if(hasShowNetTip){
				netShowTipView.setVisibility(View.GONE);
				if(TextUtils.isEmpty(netShowUrl)){
					netShowImage.setVisibility(View.GONE);
					netShowImage.setImageDrawable(null);
				}else{
					netShowImage.setVisibility(View.VISIBLE);
					FrescoUtils.setImageSmart(netShowImage, this.netShowUrl);
				}
			}else{
				netShowTipView.setVisibility(View.VISIBLE);
				netShowImage.setVisibility(View.GONE);
			}	
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_phone_show_dialog, container);
		cancelView = view.findViewById(R.id.dlg_cancel);
		cancelView.setOnClickListener(this);
		setLocalView = view.findViewById(R.id.dlg_local_show);
		setNetView = view.findViewById(R.id.dlg_net_show);
		setLocalView.setOnClickListener(this);
		setNetView.setOnClickListener(this);
		localShowImage = (SimpleDraweeView) view.findViewById(R.id.cur_localshow_image);
		netShowImage = (SimpleDraweeView) view.findViewById(R.id.cur_netshow_image);
		localShowTipView = view.findViewById(R.id.local_show_tip);
		netShowTipView = view.findViewById(R.id.net_show_tip);
		View sep1 = view.findViewById(R.id.sep1);
		if(showSetNetShow){
			setNetView.setVisibility(View.VISIBLE);
			sep1.setVisibility(View.VISIBLE);
			// With both options shown, the local row takes the top-of-group background; otherwise
			// it takes the cancel-style background.
			Drawable bg = context.getResources().getDrawable(R.drawable.psres_setdialog_bg_top);
			ViewCompat.setBackground(setLocalView,bg);
		}else{
			setNetView.setVisibility(View.GONE);
			sep1.setVisibility(View.GONE);
			Drawable bg = context.getResources().getDrawable(R.drawable.psres_setdialog_cancel_bg);
			ViewCompat.setBackground(setLocalView,bg);
		}
		// Applies any URLs set before the views existed, now that the image and tip views are
		// assigned.
		setImageUrl(localShowUrl, netShowUrl);
		return view;
			
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(listener!=null){
			// Runs for every dismissal path, including the cancel button, after the framework's
			// own handling.
			listener.onDismiss(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(context==null){
			context=activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Passes the default dialog through DialogUtils.dialogFromBottom and returns whatever that
		// call gives back.
		return DialogUtils.dialogFromBottom(dialog);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}
	
	
	public static interface OnSetPhoneShowDialogListener{
		public void onSelectNetShow(SetPhoneShowDialogFragment dialog);
		public void onSelectLocalShow(SetPhoneShowDialogFragment dialog);
		public void onDismiss(SetPhoneShowDialogFragment dialog);
	}

	@Override
	public void onClick(View v) {
		if(v==cancelView){
			// Dismissing allows state loss, so cancel still works after the host has saved its
			// state; the listener then hears about it through onDismiss.
			dismissAllowingStateLoss();
		}else if(v==setLocalView){
			if(listener!=null){
				listener.onSelectLocalShow(this);
				// The tip is marked as seen only when a listener exists, so with no listener the
				// tip keeps showing.
				updateSetShowTip(true,false);
			}
		}else if(v==setNetView){
			if(listener!=null){
				listener.onSelectNetShow(this);
				updateSetShowTip(true,true);
			}
		}
	}
	
	
	private boolean hasShowTip(boolean isNetShow) {
		// The key is "has.show.tip.local" or "has.show.tip.net", and it is false until
		// updateSetShowTip writes it.
		SharedPreferences sp = context.getSharedPreferences("set.show.tip", Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		sb.append("has.show.tip.");
		sb.append(isNetShow?"net":"local");
		return sp.getBoolean(sb.toString(), false);
	}
	
	private void updateSetShowTip(boolean hasShow, boolean isNetShow) {
		SharedPreferences sp = context.getSharedPreferences("set.show.tip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		StringBuilder sb = new StringBuilder();
		sb.append("has.show.tip.");
		sb.append(isNetShow?"net":"local");
		editor.putBoolean(sb.toString(), hasShow);
		// apply() writes in the background; the in-memory preference value is updated right away,
		// so the next hasShowTip call already sees it.
		editor.apply();
	}
	
}
