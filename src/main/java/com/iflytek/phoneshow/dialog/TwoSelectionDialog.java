package com.iflytek.phoneshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phresanduser.R;

/**
 * A message with a left and a right button (or one button), shown as a dialog fragment. With an
 * IOnTwoSelectionDialogListener the listener hears every click and dismisses the dialog itself;
 * with IOnSelectListener or IOnSelectListener2 a button click dismisses the dialog and then
 * reports the choice.
 */
public class TwoSelectionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Hears every click; the dialog stays up until the listener dismisses it.
     */
    public interface IOnTwoSelectionDialogListener {
        void onClickMessage(TwoSelectionDialog dialog);

        void onClickLeft(TwoSelectionDialog dialog);

        void onClickRight(TwoSelectionDialog dialog);

        /**
         * The dialog has gone, however it was closed.
         */
        void onDismiss(TwoSelectionDialog dialog);
    }

    /**
     * Hears the confirming button: the right one, or the only one of a one-button dialog.
     */
    public interface IOnSelectListener {
        void onSelected(TwoSelectionDialog dialog);
    }

    /**
     * Hears either button.
     */
    public interface IOnSelectListener2 {
        void onSelectedLeft(TwoSelectionDialog dialog);

        void onSelectedRight(TwoSelectionDialog dialog);
    }

    private String message;
    private String leftText;
    private String rightText;
    private boolean single;
    private IOnTwoSelectionDialogListener listener;

    private TextView messageView;
    private TextView leftView;
    private TextView rightView;

    /**
     * The one the system calls to re-create a shown dialog with its screen. The texts and the
     * listener are not saved with it, so onCreate closes it.
     */
    public TwoSelectionDialog() {
    }

    /**
     * A two-button dialog whose clicks all go to listener.
     */
    public TwoSelectionDialog(Context context, String message, String leftText, String rightText,
                              IOnTwoSelectionDialogListener listener) {
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
    }

    /**
     * A dialog that dismisses itself on a button click. With single, only the left button shows
     * and it confirms; otherwise the left button cancels and the right one confirms. listener may
     * be null.
     */
    public TwoSelectionDialog(Context context, String message, String leftText, String rightText,
                              boolean single, IOnSelectListener listener) {
        this(context, message, leftText, rightText, new SelectAdapter(single, listener, null));
        this.single = single;
    }

    /**
     * Shows a two-button dialog whose clicks all go to listener.
     */
    public static void showRightClickDialog(Activity activity, String message, String leftText,
                                            String rightText, IOnTwoSelectionDialogListener listener) {
        new TwoSelectionDialog(activity, message, leftText, rightText, listener)
                .show(activity.getFragmentManager(), null);
    }

    /**
     * Shows a dialog whose right button confirms and whose left button cancels.
     */
    public static void showRightClickDialog(Activity activity, String message, String leftText,
                                            String rightText, IOnSelectListener listener) {
        new TwoSelectionDialog(activity, message, leftText, rightText, false, listener)
                .show(activity.getFragmentManager(), null);
    }

    /**
     * Shows a dialog that reports which button was clicked.
     */
    public static void showRightClickDialog(Activity activity, String message, String leftText,
                                            String rightText, IOnSelectListener2 listener) {
        new TwoSelectionDialog(activity, message, leftText, rightText,
                new SelectAdapter(false, null, listener)).show(activity.getFragmentManager(), null);
    }

    /**
     * Shows a 取消/确定 dialog whose 确定 confirms.
     */
    public static void showRightClickDialog(Activity activity, String message, IOnSelectListener listener) {
        showRightClickDialog(activity, message, "取消", "确定", listener);
    }

    /**
     * Shows a one-button dialog; listener, which may be null, hears the button.
     */
    public static void showSingleSelDialog(Activity activity, String message, String buttonText,
                                           IOnSelectListener listener) {
        new TwoSelectionDialog(activity, message, buttonText, null, true, listener)
                .show(activity.getFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogPopwindowStyle);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.two_selection_dialog, null);
        messageView = (TextView) root.findViewById(R.id.msg_text);
        leftView = (TextView) root.findViewById(R.id.left_btn);
        rightView = (TextView) root.findViewById(R.id.right_btn);
        messageView.setText(message);
        leftView.setText(leftText);
        rightView.setText(rightText);
        if (single) {
            leftView.setBackgroundResource(R.drawable.psres_twosel_dlg_conor_4dp);
            root.findViewById(R.id.sep).setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
        messageView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == messageView) {
            listener.onClickMessage(this);
        } else if (v == leftView) {
            listener.onClickLeft(this);
        } else if (v == rightView) {
            listener.onClickRight(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismiss(this);
    }

    /**
     * Turns button clicks into dismiss-then-report calls on an IOnSelectListener or
     * IOnSelectListener2.
     */
    private static class SelectAdapter implements IOnTwoSelectionDialogListener {
        private final boolean single;
        private final IOnSelectListener selectListener;
        private final IOnSelectListener2 selectListener2;

        SelectAdapter(boolean single, IOnSelectListener selectListener, IOnSelectListener2 selectListener2) {
            this.single = single;
            this.selectListener = selectListener;
            this.selectListener2 = selectListener2;
        }

        @Override
        public void onClickMessage(TwoSelectionDialog dialog) {
        }

        @Override
        public void onClickLeft(TwoSelectionDialog dialog) {
            dialog.dismissAllowingStateLoss();
            if (selectListener2 != null) {
                selectListener2.onSelectedLeft(dialog);
            } else if (single && selectListener != null) {
                selectListener.onSelected(dialog);
            }
        }

        @Override
        public void onClickRight(TwoSelectionDialog dialog) {
            dialog.dismissAllowingStateLoss();
            if (selectListener2 != null) {
                selectListener2.onSelectedRight(dialog);
            } else if (selectListener != null) {
                selectListener.onSelected(dialog);
            }
        }

        @Override
        public void onDismiss(TwoSelectionDialog dialog) {
        }
    }
}
