package com.iflytek.phoneshow.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.iflytek.phresanduser.R;

/**
 * Helpers for dialogs.
 */
public class DialogUtils {

    /**
     * Turns dialog into a bottom sheet: no title, transparent window, full width at the bottom of
     * the screen, sliding in from and out to the bottom. Call it before the content is set.
     *
     * @return dialog itself
     */
    public static Dialog dialogFromBottom(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.PSRES_AnimationStyleDialogPopwindow_frombottom);
        return dialog;
    }
}
