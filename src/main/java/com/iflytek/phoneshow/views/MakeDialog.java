/*
 * Shows a full-width dialog pinned to the bottom of the screen with two choices, and attaches the
 * caller's album and video listeners to them when the dialog is created.
 */
package com.iflytek.phoneshow.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.libframework.cropimage.ScreenAdapter;
import com.iflytek.phoneshowbase.R;

/**
 * 选择相册对话框
 * 
 */
public class MakeDialog extends Dialog {
	private Context context;
	private View.OnClickListener albumViewListener;
	private View.OnClickListener videoViewListener;
	private View albumView, videoView;

	public MakeDialog(Context context, View.OnClickListener albumViewListener, View.OnClickListener videoViewListener) {
		// The style and the bottom entry animation together give the popup its look.
		super(context, R.style.DialogPopwindowStyle);
		this.context = context;
		this.albumViewListener = albumViewListener;
		this.videoViewListener = videoViewListener;
	}

	@Override
	protected void onCreate(Bundle savedInsatanceState) {
		super.onCreate(savedInsatanceState);
		setContentView(R.layout.phoneshow_make_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		ScreenAdapter adapter = ScreenAdapter.getInstance(context);
		// The width from ScreenAdapter stretches the window across the screen, and the gravity
		// keeps it at the bottom.
		lp.width = adapter.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.AnimationStyleDialogPopwindow_frombottom);
		setCanceledOnTouchOutside(true);
		albumView = findViewById(R.id.select_album);
		videoView = findViewById(R.id.select_vedio);
		// Listeners are attached only here, so the views respond only after onCreate runs; a null
		// listener leaves that view with no click handler.
		videoView.setOnClickListener(videoViewListener);
		albumView.setOnClickListener(albumViewListener);
	}
}
