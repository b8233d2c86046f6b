package com.iflytek.phoneshow.dialog;

import android.view.View;

/**
 * The behaviour of a BaseDialog: finds and wires the views of the dialog's layout.
 */
public interface IDialogLogic {

    /**
     * Called once the dialog's layout is inflated; dialog is the dialog that shows view.
     */
    void bindView(View view, BaseDialog dialog);
}
