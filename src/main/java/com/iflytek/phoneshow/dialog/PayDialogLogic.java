/*
 * Wires the confirm button of a supplied dialog view: it makes the radio group visible and, on a
 * click, reports the pay type "0" to the listener, then dismisses the dialog.
 */
package com.iflytek.phoneshow.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.iflytek.phresanduser.R;

public class PayDialogLogic implements IDialogLogic{

    private OnConfirmClickListener mListener;

    private View mConfirm;

    private RadioGroup mRadioGroup;

    private BaseDialog mDialog;

    protected Context mContext;

    public static interface OnConfirmClickListener {
        public void onConfirm(String payType);
    }

    public PayDialogLogic(Context context, OnConfirmClickListener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    public void bindView(View view, BaseDialog dialog) {
        mConfirm = view.findViewById(R.id.confirm_btn_view);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        mRadioGroup.setVisibility(View.VISIBLE);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                     mListener.onConfirm("0");
                }
                mDialog.dismiss();
            }
        });
        // The dialog is stored after the click handler is attached; the handler reads it only when
        // a click happens, after bindView has returned.
        mDialog = dialog;
    }
}
