/*
 * Builds a confirm dialog with an optional title, optional content, and OK and cancel buttons;
 * either button dismisses the dialog and then calls the matching OnAskDlgListener method. Each
 * constructor removes the window title, makes the window background transparent, stores the
 * alignment flags and then calls init, which inflates R.layout.ask_dlg and binds the views. The
 * boolean arguments drive both title and content gravity through init, and the constructors map
 * them differently. The setters after construction adjust content gravity, the title text and
 * whether cancel is visible.
 */
package com.iflytek.phoneshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshowbase.R;

public class CustomAskDialog extends Dialog implements View.OnClickListener {

	public interface OnAskDlgListener {
		public void onClickOk();
		public void onClickCancel();
	}

	protected OnAskDlgListener mDlgListener;
	protected Context mContext;
	private TextView mTitleTv;
	private TextView mContent;
	private TextView mOkBtn;
	private TextView mCancelBtn;
	private View mCenterLine;
	/**
	 * When false, init centres the title; when true, the title keeps the gravity given in the
	 * layout.
	 */
	private boolean mTitleLeft = false;
	/**
	 * Applied to the OK button text in init; nothing shown here changes it, so the colour is
	 * always this one.
	 */
	private int mOkColor = Color.parseColor("#000000");
	/**
	 * Read by init to hide the cancel button, so it must be set before init runs, as the onlyOKBtn
	 * constructor does.
	 */
	private boolean mOnlyTip;

	public CustomAskDialog(Context context, String title, CharSequence content, String okText, String cancelText, boolean titleLeft, boolean contentLeft) {
		super(context);
		// The feature is requested before init calls setContentView; Android rejects feature
		// requests after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		mContext = context;
		mTitleLeft = titleLeft;
		init(title, content, okText, cancelText, contentLeft);
	}
	
	public CustomAskDialog(Context context,String title,CharSequence content,boolean titleLeft){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		mContext = context;
		mTitleLeft = titleLeft;
		// The contentLeft slot of init receives titleLeft, so one flag controls both title and
		// content alignment.
		init(title, content, null, null, titleLeft);
	}

	public CustomAskDialog(Context context, String title, String content,String okText,String cancelText, boolean centerAlign) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		mContext = context;
		// centerAlign is stored as mTitleLeft too, so true keeps the layout gravity for both views
		// and false centres both.
		mTitleLeft = centerAlign;
		init(title, content, okText, cancelText, centerAlign);
	}
	
	public CustomAskDialog(Context context, String title, String content,String okText,String cancelText, boolean centerAlign,boolean onlyOKBtn) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		mContext = context;
		mTitleLeft=centerAlign;
		mOnlyTip = onlyOKBtn;
		init(title, content, okText, cancelText, centerAlign);
	}

	public void setListener(OnAskDlgListener listener) {
		mDlgListener = listener;
	}
	
	public void setContentGravity(int gravity){
		if(mContent != null){
			mContent.setGravity(gravity);
		}
	}
	
	private void init(String title,CharSequence content,String okText,String cancelText, boolean centerAlign ) {
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.ask_dlg, null);
		
		mTitleTv = (TextView) view.findViewById(R.id.title);
		// An empty title hides the view; a blank content is handled the same way below.
		if(StringUtils.isEmpty(title)){
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(title);
		}
		
		mCenterLine = view.findViewById(R.id.ver_sep_line);
		
		mContent = (TextView) view.findViewById(R.id.content);
		if(StringUtils.isEmpty(content)){
			mContent.setVisibility(View.GONE);
		} else {
			mContent.setText(content);
		}
	
		// Content is centred only when centerAlign is false, and the title is centred whenever
		// mTitleLeft is false. For example, titleLeft=false with centerAlign=true centres only the
		// title.
		if(!centerAlign){
			if(!mTitleLeft){
				mTitleTv.setGravity(Gravity.CENTER);
			}
			mContent.setGravity(Gravity.CENTER);
		}else{
			if(!mTitleLeft){
				mTitleTv.setGravity(Gravity.CENTER);
			}
		}
		
		mOkBtn = (TextView) view.findViewById(R.id.dlg_ok);
		mOkBtn.setTextColor(mOkColor);
		// Empty OK or cancel text leaves the label from the layout.
		if (!StringUtils.isEmpty(okText)) {
			mOkBtn.setText(okText);
		} 
		mOkBtn.setOnClickListener(this);
		
		mCancelBtn = (TextView) view.findViewById(R.id.dlg_cancel);
		if(!StringUtils.isEmpty(cancelText)){
			mCancelBtn.setText(cancelText);
		}
		mCancelBtn.setOnClickListener(this);
		
		// Single-button mode hides cancel and its separator and gives OK its own background
		// drawable.
		if (mOnlyTip) {
			mCenterLine.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.GONE);
			mOkBtn.setBackgroundResource(R.drawable.psres_twosel_dlg_conor_4dp);
		}
		setContentView(view);
	}
	
	public void setTitleText(SpannableString titles){
		mTitleTv.setText(titles);
	}
	
	public void setSubContentGravity(int gravity){
		mContent.setGravity(gravity);
	}
	
	/**
	 * Hides the same views as single-button mode but keeps OK's normal background.
	 */
	public void setCancleBtnGone(){
		mCancelBtn.setVisibility(View.GONE);
		mCenterLine.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, and the dialog is dismissed before the listener runs.
		int id = v.getId();
		if (id == R.id.dlg_cancel) {
			this.dismiss();
			if (mDlgListener != null) {
				mDlgListener.onClickCancel();
			}
		} else if (id == R.id.dlg_ok) {
			this.dismiss();
			if (mDlgListener != null) {
				mDlgListener.onClickOk();
			}
		}
	}
}
