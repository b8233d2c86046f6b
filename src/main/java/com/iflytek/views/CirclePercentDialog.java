/*
 * Dialog fragment that shows a CirclePercentView from its layout in a transparent, untitled
 * window. The percent, text prefix and bitmap setters keep their values in fields and forward them
 * only once the view exists, so they may be called before the dialog is shown. onCreateView then
 * replays the stored values into the new view. Cancel and dismiss are passed on to the listener
 * given to the two-argument constructor.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.iflytek.common.ResourceIds;
import com.iflytek.common.util.AppUtil;

/**
 * 圆型进度弹出框
 *
 */
public class CirclePercentDialog extends DialogFragment{
	public interface CirclePercentDialogListener{
		public void onCirclePercentDialogCanceled(CirclePercentDialog dialog);
		public void onCirclePercentDialogDismiss(CirclePercentDialog dialog);
	}
	
	private CirclePercentView circleView;
	private Bitmap circleBitmap = null;
	private int size ;
	private int percent;
	private String textPrefix;
	
	private Context context;
	private CirclePercentDialogListener listener;
	
	/**
	 * Leaves context and listener null, so the cancel and dismiss callbacks are skipped.
	 */
	public CirclePercentDialog(){
	}
	
	public CirclePercentDialog(Context context,CirclePercentDialogListener listener){
		this.context = context;
		this.listener = listener;
		size = AppUtil.dipToPx(context, 60);
	}
	
	public final void setPercent(int percent){
		this.percent = percent;
		if( circleView != null ){
			circleView.setPercent(percent);
		}
	}
	
	public final void setTextPrefix( String prefix ){
		this.textPrefix = prefix;
		if( circleView != null ) circleView.setTextPrefix(prefix);
	}
	
	public final void setCircleBitmap( Bitmap bitmap ){
		this.circleBitmap = bitmap;
		if( circleView != null ){
			circleView.setCircleBitmap(bitmap);
		}
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//去除对话框标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);	
		//初置对话框背景为透明
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	
		// Touching outside does not close the dialog, while setCancelable(true) below still lets
		// the back key cancel it.
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(ResourceIds.LayoutResources.circle_percent_dialog,container);
		circleView = (CirclePercentView)view.findViewById(ResourceIds.IdResources.download_progress);
		// Replays values set before the view existed, going through the setters so each one
		// reaches circleView.
		setCircleBitmap(circleBitmap);
		setCancelable(true);
		
		setPercent(percent);
		setTextPrefix(textPrefix);
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling also dismisses the dialog, so the listener receives both callbacks for one
		// cancel.
		super.onCancel(dialog);
		if (null != listener) {
			listener.onCirclePercentDialogCanceled(this);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (null != listener) {
			listener.onCirclePercentDialogDismiss(this);
		}
	}	
}
