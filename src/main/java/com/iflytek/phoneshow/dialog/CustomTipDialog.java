/*
 * Shows a single-button tip dialog with a title, a message and an OK label, and calls OnOkClock
 * after OK dismisses it. Its three constructors differ only in the Dialog super-constructor used:
 * the default theme, an explicit theme, or a cancelable flag with a cancel listener. Each
 * constructor removes the window title, makes the background transparent and calls init to inflate
 * R.layout.cutom_tip_layout. The first string argument always lands in the title view and the
 * second in the content view, whatever the parameter is called.
 */
package com.iflytek.phoneshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.phoneshowbase.R;

/**
 * 轻量级提示框
 * 只有一个OK按钮，点击后dismiss
 */
public class CustomTipDialog extends Dialog implements View.OnClickListener{

    /**
     * Called once after the OK button has dismissed the dialog; the listener may be null.
     */
    public interface OnOkClock {

        public void OnOkClock();
    }

    private TextView titleText;
    private TextView contentText;
    private TextView okText;
    private ImageView contentImage;
    private Context mContext;
    private OnOkClock mListener;


    public CustomTipDialog(Context context,
                           String title,
                           String content,
                           String okText,
                           OnOkClock listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mContext = context;
        mListener = listener;
        init(title, content, okText);
    }

    /**
     * The theme resource is passed to Dialog(Context, int); here the "content" argument is shown
     * as the title and "tips" as the body.
     */
    public CustomTipDialog(Context context, String content, String tips, String okText, OnOkClock mListener, int theme_dlg) {
        super(context, theme_dlg);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mContext = context;
        this.mListener = mListener;
        init(content, tips, okText);

    }

    protected CustomTipDialog(Context context,
                              String content,
                              String tips,
                              String okText,
                              OnOkClock listener,
                              boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        // cancelable controls whether back or outside touches can cancel, and cancelListener is
        // called when that happens; the OK button only dismisses.
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mContext = context;
        mListener = listener;
        init(content, tips, okText);

    }

    /**
     * Texts are set as given without emptiness checks, so an empty title still takes its space in
     * the layout.
     */
    private void init(String content, String tips, String okText) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cutom_tip_layout, null);
        titleText = (TextView) view.findViewById(R.id.title);
        contentText = (TextView) view.findViewById(R.id.content);
        this.okText = (TextView) view.findViewById(R.id.okBtn);
        titleText.setText(content);
        contentText.setText(tips);
        this.okText.setText(okText);
        this.okText.setOnClickListener(this);
        setContentView(view);
    }


    @Override
    public void onClick(View v) {
        // The OK view is matched by reference, and dismiss runs before the callback.
        if (this.okText == v) {
            dismiss();
            if (mListener != null) {
                mListener.OnOkClock();
            }
        }
    }
}
