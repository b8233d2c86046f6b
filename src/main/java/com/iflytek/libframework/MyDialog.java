/*
 * Base dialog with no title bar and a transparent window background. When Back is pressed,
 * subclasses can react by overriding onKeyBackDown, and the normal Back handling still runs
 * afterwards.
 */
package com.iflytek.libframework;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.iflytek.libkuyinframework.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.custom_base_dlg);
		// requestWindowFeature has no effect once content has been added, so it must stay right
		// after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View decorView = getWindow().getDecorView();
		// 0x0000 is an all-zero ARGB value, which is fully transparent, so only the dialog's own
		// layout is visible.
		decorView.setBackgroundColor(0x0000);
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getAction() == KeyEvent.ACTION_DOWN) {
        	 onKeyBackDown();
         }

         return super.onKeyDown(keyCode, event);
     }
	 
	 protected void onKeyBackDown(){
		 
	 }

}
