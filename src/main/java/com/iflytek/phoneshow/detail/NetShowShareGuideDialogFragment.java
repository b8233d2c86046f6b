/*
 * Runs a guide dialog that moves from an intro page through three numbered steps and then triggers
 * sharing. The intro page is shown first, with the close icon hidden. Each press of the next or
 * start button calls netStep, which advances mStep and rewrites the second page's title,
 * description and buttons for the new step. At step 4 the registered OnShareListener is called and
 * the dialog dismisses itself. The other buttons log an event or show a help dialog and then
 * dismiss. Every logged event is tagged with mLoc, which is built from the fragment arguments in
 * onCreateView.
 */
package com.iflytek.phoneshow.detail;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phresanduser.R;
import com.iflytek.views.BaseDialogFragment;

public class NetShowShareGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView mTopimg;
    private View mPage1;
    private View mPage2;
    private TextView mStepTitle;
    private TextView mStepDesc;
    private TextView mCancel;
    private TextView mNextStep;
    private View mSkip;

    private View mStartReco;
    private View mClose;

    /**
     * Number of times the guide has advanced. 0 means the intro page is showing, 1 to 3 select the
     * step texts on the second page, and 4 ends the guide. onClick also reads it to decide what
     * cancel does.
     */
    private int mStep = 0;
    public static final String KEY_LOC = "key_loc";
    private String mLoc;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // mLoc stays null when no arguments were set; otherwise the suffix is appended, so a
        // location "home" becomes "home|4011".
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLoc = bundle.getString(KEY_LOC) + "|4011";
        }

        /* 加载布局 */
        rootView = inflater.inflate(R.layout.psres_netshow_share_guide_dlg, null);

        mTopimg = (ImageView) rootView.findViewById(R.id.top_img);
        mSkip = rootView.findViewById(R.id.skip);
        mStartReco = rootView.findViewById(R.id.start_reco);
        mClose = rootView.findViewById(R.id.close_img);
        // The close icon and the second page stay hidden until the first advance, so the dialog
        // opens on the intro page.
        mClose.setVisibility(View.GONE);
        mPage1 = rootView.findViewById(R.id.page1);
        mPage2 = rootView.findViewById(R.id.page2);
        mPage2.setVisibility(View.GONE);
        mStepDesc = (TextView) rootView.findViewById(R.id.step_desc);
        mStepTitle = (TextView) rootView.findViewById(R.id.step_title);
        mNextStep = (TextView) rootView.findViewById(R.id.next);
        mCancel = (TextView) rootView.findViewById(R.id.cancel);

        mNextStep.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSkip.setOnClickListener(this);
        mStartReco.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // The creation event is logged once per view inflation with the "1" code and the location
        // built above.
        AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "1", 0, null);

        return rootView;
    }

    private OnShareListener mOnShareListener;

    public void setOnshareListener(OnShareListener listener) {
        this.mOnShareListener = listener;
    }

    public interface OnShareListener {
        void onShare();
    }

    /**
     * Advances one step and redraws the second page for it. Any advance hides the intro page and
     * shows the second page and the close icon. Text changes made for one step stay for the next
     * unless that step overwrites them; for example, the centred title and the button style set at
     * step 3 are never reset. Calls after step 4 match no case and only bump the counter.
     */
    private void netStep() {
        mStep++;
        if (mStep > 0) {
            mTopimg.setImageResource(R.drawable.psres_netshow_share_guide_top1);
            mPage1.setVisibility(View.GONE);
            mPage2.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
        }
        // Step 1 hides cancel; steps 2 and 3 show it with different labels, and onClick gives it a
        // step-specific action.
        switch (mStep) {
            case 1:
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "98", 0, null);
                mStepTitle.setText("Step 1：邀请好友安装嗨宝来电");
                mStepDesc.setText("只有双方都安装了嗨宝来电，去电秀才能显示。");
                mCancel.setVisibility(View.GONE);
                mNextStep.setText("下一步");
                break;

            case 2:
                mStepTitle.setText("Step 2：更新通讯录好友去电秀");
                mStepDesc.setText("小宝会在WIFI环境下，默默地帮你更新，当然你也可以在“我的-好友”里手动更新。");
                mCancel.setVisibility(View.VISIBLE);
                mCancel.setText("还不明白");
                mNextStep.setText("明白啦");
                break;
            case 3:
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "100", 0, null);
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "102", 0, null);
                mStepTitle.setText("就数你最聪明");
                mStepTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mStepDesc.setText("是不是迫不及待邀请小伙伴一起来玩啦！");
                mCancel.setVisibility(View.VISIBLE);
                mCancel.setText("下次再说");
                mNextStep.setText("立即邀请");
                mNextStep.setTextColor(0xFFFFFFFF);
                mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);

                break;

            // Step 4 is the fourth advance, a press of the step-3 invite button. The listener is
            // optional, so with none set the dialog only closes.
            case 4:
                if (mOnShareListener != null) {
                    mOnShareListener.onShare();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed, outside touches cannot close the guide, and the window
        // background is fully transparent, so only the inflated layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The width is set here, after the dialog window exists. It is the screen width minus 40
        // dp converted by DensityUtil, so if that gives 120 px on a 1080 px screen the dialog is
        // 960 px wide. The height keeps the window's current value.
        int margin = DensityUtil.dpToPx(40, getActivity());

        getDialog().getWindow().setLayout(dm.widthPixels - margin, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onClick(View v) {

        // Skip logs its event and opens the help dialog. It then falls through to the dismiss at
        // the end, so the guide closes as well.
        if (v == mSkip) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "99", 0, null);
            TwoSelectionDialog.showSingleSelDialog((FragmentActivity) getActivity(), "你可以去“我的-帮助和反馈”进行详细了解，或者加入QQ群：123456789", "知道了", null);
        } else if (v == mNextStep || v == mStartReco) {
            netStep();
            return;
        } else if (v == mClose) {
            // 关闭按钮只关闭对话框
        } else if (v == mCancel) {
            // On step 2 cancel ("还不明白") opens the help dialog. On other steps, in practice step 3
            // ("下次再说"), it only logs. Either way the guide is dismissed below.
            if (mStep == 2) {
                TwoSelectionDialog.showSingleSelDialog((FragmentActivity) getActivity(), "你可以去“我的-帮助和反馈”进行详细了解，或者加入QQ群：123456789", "知道了", null);
            } else {
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, null, null, null, null, "101", 0, null);
            }
        } else {
            return;
        }

        // Skip, close and cancel all reach this point. Views without a branch returned earlier and
        // do not dismiss.
        dismissAllowingStateLoss();
    }

}
