/*
 * Builds a tip dialog that shows one of two hint images, chosen by the is16_9 flag. Its confirm
 * button records in app preferences that the tip was acknowledged, then closes the dialog. Callers
 * create a Builder with a context and call create, which returns the dialog without showing it.
 */
package com.iflytek.phoneshow.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshowbase.R;

public class DialogCorpImageTip extends Dialog {

	public DialogCorpImageTip(Context context, int theme) {
		super(context, theme);	
	}
	protected DialogCorpImageTip(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);	
	}
	public DialogCorpImageTip(Context context) {
		super(context);	
	}
	private TextView mConfirmTv;
	public static class Builder{
		private Context mContext;
		public Builder(Context context){
			this.mContext = context;
		}
		public DialogCorpImageTip create (final boolean is16_9){
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DialogCorpImageTip dialog = new DialogCorpImageTip(mContext, R.style.DialogCorpImgTipStyle);
			View layout = inflater.inflate(
					R.layout.phoneshow_dialog_corp_img_tip_layout, null);
			ImageView hintImage = (ImageView)layout.findViewById(R.id.hintImage);
			// Uses the 16_9 hint drawable when is16_9 is true and the 1_1 one otherwise.
			if(is16_9)
				hintImage.setImageResource(R.drawable.phoneshow_corp_16_9_hint);
			else
				hintImage.setImageResource(R.drawable.phoneshow_corp_1_1_hint);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.mConfirmTv = (TextView) layout
					.findViewById(R.id.confirm_bton);
			// Touches outside the window do not dismiss it, so the confirm button is the dialog's
			// own way to close.
			dialog.setCanceledOnTouchOutside(false);
			dialog.mConfirmTv.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The key appends the boolean as text, so the 16_9 tip is stored under
					// corp_image_tip_flagtrue and the 1_1 tip under corp_image_tip_flagfalse, each
					// set to true.
					AppPreferences.instance(PhoneShowAPIImpl.getApplicationContext()).putBoolean("corp_image_tip_flag"+is16_9,true);
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
