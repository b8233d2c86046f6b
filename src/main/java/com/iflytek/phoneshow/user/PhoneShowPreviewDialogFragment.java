/*
 * Full-screen dialog that plays a NetShowBean, taken from its arguments, in a ThemeShowView next
 * to the current user's name and avatar. onCreateView inflates the layout, fills in the user
 * details and starts playback. The pause, resume and destroy callbacks are passed on to the show
 * view. isPaused and resumeTask work together: a play request made while the fragment is paused is
 * stored and run at the next onResume instead of a normal resume.
 */
package com.iflytek.phoneshow.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;

public class PhoneShowPreviewDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key under which callers put the Serializable NetShowBean to preview.
     */
    public static final String KEY_SHOW_BEAN = "key_show_bean";

    private View backBtn;
    private ThemeShowView showView;
    private TextView titleView;

    private SimpleDraweeView mUserHeader;
    private TextView mUserNameTv;

    private NetShowBean mShowBean;
    private boolean isPaused = false;
    /**
     * Holds at most one deferred play request; onResume runs it once and clears it.
     */
    private Runnable resumeTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        // Without arguments the dialog dismisses itself at once and mShowBean is never set.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return;
        }
        mShowBean = (NetShowBean) bundle.getSerializable(KEY_SHOW_BEAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        // A transparent window background lets the inflated layout define everything shown.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogView = inflater.inflate(R.layout.psres_show_preview_dialog, container);

        backBtn = dialogView.findViewById(R.id.back_btn);
        titleView = (TextView) dialogView.findViewById(R.id.title);
        showView = (ThemeShowView) dialogView.findViewById(R.id.display_view);

        mUserNameTv = (TextView) dialogView.findViewById(R.id.user_name);
        mUserHeader = (SimpleDraweeView) dialogView.findViewById(R.id.user_header);

        backBtn.setOnClickListener(this);

        MatrixUser user = UserManager.getInstance(getContext()).getUserInfo();
        // Name and avatar are skipped when there is no user info. The avatar is loaded only when a
        // picture URL is present.
        if (user != null) {
            mUserNameTv.setText(user.usnm);
            if (StringUtils.isNotEmpty(user.pic)) {
                com.daimajia.slider.library.image.FrescoUtils.setImageUrl(mUserHeader, user.pic);
            }
        }
        startPlay();
        return dialogView;
    }


    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before the view pauses, so a startPlay arriving afterwards is deferred
        // and not run while paused.
        isPaused = true;
        showView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // A pending play request replaces the usual showView.onResume for this resume. It is
        // cleared afterwards so it runs only once.
        if (resumeTask != null) {
            resumeTask.run();
            resumeTask = null;
        } else {
            showView.onResume();
        }
    }

    private void startPlay() {
        if (isPaused) {
            resumeTask = new Runnable() {
                @Override
                public void run() {
                    doPlayTask();
                }
            };
        } else {
            doPlayTask();
        }
    }

    private void doPlayTask() {
        String phoneNo = "";
        // The phone number is sent only when the user is logged in; otherwise the empty string is
        // passed to initAndPlay.
        if (UserManager.getInstance(getContext()).isLogin())
            phoneNo = UserManager.getInstance(getContext()).getUserInfo().phone;
        showView.initAndPlay(0, null, mShowBean, phoneNo, "归属地", null, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because onDestroy can run without onCreateView having assigned the view, for
        // example after the early dismiss in onCreate.
        if (showView != null) {
            showView.onDestroy();
        }
    }
}
