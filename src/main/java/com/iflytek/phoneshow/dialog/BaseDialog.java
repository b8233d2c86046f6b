package com.iflytek.phoneshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.libkuyinframework.R;

/**
 * Dialog that shows a layout and leaves its behaviour to an IDialogLogic.
 */
public class BaseDialog extends Dialog {

    private final int layoutId;

    private final IDialogLogic logic;

    /**
     * A centred dialog showing layoutId.
     */
    public BaseDialog(Context context, int layoutId, IDialogLogic logic) {
        super(context, R.style.DialogPopwindowStyle);
        this.layoutId = layoutId;
        this.logic = logic;
    }

    /**
     * A bottom sheet showing layoutId, with the given theme.
     */
    public BaseDialog(Context context, int layoutId, IDialogLogic logic, int theme) {
        super(context, theme);
        this.layoutId = layoutId;
        this.logic = logic;
        DialogUtils.dialogFromBottom(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        logic.bindView(view, this);
    }
}
