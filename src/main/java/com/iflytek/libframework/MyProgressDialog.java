/*
 * Progress dialog that inflates its own layout, stretches its window to the full screen width
 * reported by ScreenAdapter and centers it. It exposes the message TextView so callers can set the
 * text directly.
 */
package com.iflytek.libframework;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.libframework.cropimage.ScreenAdapter;
import com.iflytek.libkuyinframework.R;

public class MyProgressDialog extends Dialog {

	public TextView messageView;
	
	public MyProgressDialog(Context context) {
		super(context,R.style.DialogPopwindowStyle);
		setContentView(R.layout.phoneshow_my_progress_dialog);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = ScreenAdapter.getInstance(context).widthPixels;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
		messageView = (TextView)findViewById(R.id.msg);
		
		// Tapping outside the window does not dismiss it.
		setCanceledOnTouchOutside(false);
	}

}
