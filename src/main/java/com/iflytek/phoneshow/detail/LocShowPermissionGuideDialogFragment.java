/*
 * Shows a dialog that walks the user through several system permission screens one step at a time,
 * and logs each choice as an analytics event. The first page offers skip and start. Start switches
 * to a step page driven by mStep. On that page, each next press opens the current step's settings
 * screen through IPermissionOpen and advances 600 ms later. Steps run 1 to 5 on API 18 and up, and
 * 1 to 4 below. Next on the last step dismisses the fragment and shows a CustomAskDialog whose
 * answers go to OnShareListener.
 */
package com.iflytek.phoneshow.detail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.CustomAskDialog;
import com.iflytek.phoneshow.domain.PermissionInfo;
import com.iflytek.phoneshow.permission.IPermissionOpen;
import com.iflytek.phresanduser.R;
import com.iflytek.views.BaseDialogFragment;

public class LocShowPermissionGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener, CustomAskDialog.OnAskDlgListener {

    private View rootView;

    private ImageView mTopimg;
    private TextView mSkip;
    private TextView mStartReco;
    private View mClose;
    private View mPage1;
    private TextView mTitle;
    private TextView mContent;
    private View mPage2;
    private TextView mStepDesc;
    private TextView mStepTitle;
    private TextView mNextStep;
    private TextView mLastStep;
    private TextView mTip;
    /**
     * 0 means the first page; 1 to 5 are the permission steps shown on the second page.
     */
    private int mStep = 0;
    /**
     * Created with the fragment, so the delayed step advance and the closing dialog run on the
     * looper of the thread that constructed it.
     */
    private Handler mHandler = new Handler();

    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Set by the first skip press; it changes what skip and start do and which events they log.
     */
    private boolean isReAsk;
    private View btnContainer;
    /**
     * Set through setmPermissionInfo; may be null, and every use checks it before calling.
     */
    private IPermissionOpen mPermissionOpen;
    private PermissionInfo mPermissionInfo;
    /**
     * Built by setAnalyInfo and sent with every analytics event, together with mLocN.
     */
    private String mLoc;
    private String mLocN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.psres_locshow_permission_guide_dlg, null);

        // mLoc and mLocN are read here, so setAnalyInfo must run before the view is created for
        // this event to carry them.
        analys(1);

        mTopimg = (ImageView) rootView.findViewById(R.id.top_img);
        mSkip = (TextView) rootView.findViewById(R.id.skip);
        mStartReco = (TextView) rootView.findViewById(R.id.start_reco);
        mClose = rootView.findViewById(R.id.close_img);
        // Initial state shows only the first page without a close button; locStep and reAsk reveal
        // the hidden parts.
        mClose.setVisibility(View.GONE);

        mPage1 = rootView.findViewById(R.id.page1);
        mPage2 = rootView.findViewById(R.id.page2);
        mPage2.setVisibility(View.GONE);

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mContent = (TextView) rootView.findViewById(R.id.content);

        mStepDesc = (TextView) rootView.findViewById(R.id.step_desc);
        mStepTitle = (TextView) rootView.findViewById(R.id.step_title);

        mNextStep = (TextView) rootView.findViewById(R.id.next);
        mLastStep = (TextView) rootView.findViewById(R.id.before);
        btnContainer = rootView.findViewById(R.id.btn_container);

        mTip = (TextView) rootView.findViewById(R.id.permission_tip);

        // All five buttons share one listener, and onClick dispatches on view identity.
        mNextStep.setOnClickListener(this);
        mLastStep.setOnClickListener(this);
        mSkip.setOnClickListener(this);
        mStartReco.setOnClickListener(this);
        mClose.setOnClickListener(this);
        return rootView;
    }

    /**
     * Milliseconds waited after opening a settings screen before advancing the step or showing the
     * closing dialog.
     */
    public static final int DELAY_TIME = 600;


    /**
     * Moves mStep one forward or back and redraws the step page for the new value. A positive step
     * switches to the second page; going back never restores the first page, because the previous
     * button is hidden on step 1, so the UI keeps mStep at 1 or above. For steps 1 to 4, a true
     * result from the matching IPermissionOpen check shows the filled go-to-settings button and an
     * empty tip. Otherwise the outlined next button and a help tip are shown. A value of 0 or
     * above 5 only resets the gravity.
     */
    private void locStep(boolean increase) {
        if (increase) {
            mStep++;
        } else {
            mStep--;
        }

        if (mStep > 0) {
            mTopimg.setImageResource(R.drawable.psres_netshow_share_guide_top1);
            mPage1.setVisibility(View.GONE);
            mPage2.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
        }

        mStepDesc.setGravity(Gravity.LEFT);
        mStepTitle.setGravity(Gravity.LEFT);

        switch (mStep) {
            case 1:
                mLastStep.setVisibility(View.GONE);
                mStepTitle.setText("权限1：开启悬浮窗");
                mStepDesc.setText(R.string.permission_float_view);

                if (mPermissionOpen != null && mPermissionOpen.hasFloatWindowPermission()) {
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);
                    mNextStep.setText("前去开启");
                    mNextStep.setTextColor(Color.WHITE);
                    mTip.setText("");
                } else {


                    try {
                        // Help entries do not follow step order: step 1 uses help[1], step 2
                        // help[0], step 3 help[3] and step 4 help[2]. A tip of one character or
                        // less falls back to the built-in text. If the list is too short, get()
                        // throws and the catch shows the built-in text as well.
                        if (mPermissionInfo != null && mPermissionInfo.help.get(1).content != null && mPermissionInfo.help.get(1).content.length() > 1) {
                            mTip.setText(mPermissionInfo.help.get(1).content);
                        } else {
                            mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理的应用权限管理中设置");
                        }
                    } catch (Exception e) {
                        mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理的应用权限管理中设置");
                    }
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn1);
                    mNextStep.setText("下一步");
                    mNextStep.setTextColor(Color.BLACK);
                }

                break;
            case 2:
                mLastStep.setVisibility(View.VISIBLE);
                mLastStep.setText("上一步");

                mStepTitle.setText("权限2：开机自启动");
                mStepDesc.setText(R.string.permission_auto_start);

                if (mPermissionOpen != null && mPermissionOpen.hasAutoStartPermission()) {
                    mTip.setText("");
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);
                    mNextStep.setText("前去开启");
                    mNextStep.setTextColor(Color.WHITE);
                } else {
                    try {
                        if (mPermissionInfo != null && mPermissionInfo.help.get(0).content != null && mPermissionInfo.help.get(0).content.length() > 1) {
                            mTip.setText(mPermissionInfo.help.get(0).content);
                        } else {
                            mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理中设置");
                        }
                    } catch (Exception e) {
                        mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理中设置");
                    }
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn1);
                    mNextStep.setText("下一步");
                    mNextStep.setTextColor(Color.BLACK);
                }

                break;
            case 3:
                mLastStep.setVisibility(View.VISIBLE);
                mLastStep.setText("上一步");

                mStepTitle.setText("权限3：读取联系人");
                mStepDesc.setText(R.string.permission_contact);

                if (mPermissionOpen != null && mPermissionOpen.hasContactPermisson()) {
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);
                    mNextStep.setText("前去开启");
                    mNextStep.setTextColor(Color.WHITE);
                    mTip.setText("");
                } else {


                    try {
                        if (mPermissionInfo != null && mPermissionInfo.help.get(3).content != null && mPermissionInfo.help.get(3).content.length() > 1) {
                            mTip.setText(mPermissionInfo.help.get(3).content);
                        } else {
                            mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理中设置");
                        }
                    } catch (Exception e) {
                        mTip.setText("在手机“设置”或者自带的“安全管家”里的权限管理中设置");
                    }
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn1);
                    mNextStep.setText("下一步");
                    mNextStep.setTextColor(Color.BLACK);
                }
                break;
            case 4:

                mLastStep.setVisibility(View.VISIBLE);
                mLastStep.setText("上一步");

                mStepTitle.setText("权限4：加入白名单");
                mStepDesc.setText(R.string.permission_white_list);

                if (mPermissionOpen != null && mPermissionOpen.hasWhiteNameList()) {
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);
                    mNextStep.setText("前去开启");
                    mNextStep.setTextColor(Color.WHITE);
                    mTip.setText("");
                } else {


                    try {
                        if (mPermissionInfo != null && mPermissionInfo.help.get(2).content != null && mPermissionInfo.help.get(2).content.length() > 1) {
                            mTip.setText(mPermissionInfo.help.get(2).content);
                        } else {
                            mTip.setText("在手机“设置”或者自带的“安全管家”里的清理加速或者省电管理里面设置");
                        }
                    } catch (Exception e) {
                        mTip.setText("在手机“设置”或者自带的“安全管家”里的清理加速或者省电管理里面设置");
                    }
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn1);
                    mNextStep.setText("下一步");
                    mNextStep.setTextColor(Color.BLACK);
                }
                break;
            // Only reached on API 18 and up, since below that showNotifyPermission ends the flow
            // at step 4 instead of advancing. This step has no help tip, and its button style
            // follows the API level rather than an IPermissionOpen check.
            case 5:
                mStepTitle.setText("权限5：监控通知栏");
                mStepDesc.setText("在第一时间获取来电信息，保证及时显示。");
                mLastStep.setVisibility(View.VISIBLE);
                mLastStep.setText("上一步");
                mTip.setText("");

                if (checkVersion()) {
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn2);
                    mNextStep.setText("前去开启");
                    mNextStep.setTextColor(Color.WHITE);
                } else {
                    mNextStep.setBackgroundResource(R.drawable.psres_netshow_share_guide_btn1);
                    mNextStep.setText("下一步");
                    mNextStep.setTextColor(Color.BLACK);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Turns the first page into a second warning that asks again. It shows the close button, swaps
     * the image and texts, adds 20 dp top margins above the content and the buttons, and relabels
     * skip as cancel and start as open. The casts require both views to sit in a LinearLayout.
     */
    private void reAsk() {
        // Set before anything else so the next skip press dismisses instead of coming back here.
        isReAsk = true;
        mClose.setVisibility(View.VISIBLE);
        mTopimg.setImageResource(R.drawable.psres_crytop);

        mTitle.setText("没有权限保证，嗨宝来电可能无法成功显示来电秀。");
        mTitle.setTextSize(16f);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setGravity(Gravity.LEFT);
        mContent.setText("确定不开启，将小嗨宝扼杀在摇篮中吗？");
        mContent.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) mContent.getLayoutParams();
        ll1.topMargin = AppUtil.dpToPxTyped(20.0F, getActivity());
        mContent.setLayoutParams(ll1);

        LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) btnContainer.getLayoutParams();
        ll2.topMargin = AppUtil.dpToPxTyped(20.0F, getActivity());
        btnContainer.setLayoutParams(ll2);

        mSkip.setText("取消");
        mStartReco.setText("开启");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setCanceledOnTouchOutside(false);
        result.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int margin = DensityUtil.dpToPx(40.0F, getActivity());
        getDialog().getWindow().setLayout(metrics.widthPixels
                        - margin,
                getDialog().getWindow().getAttributes().height);
    }

    /**
     * Receives the answer from the closing confirmation dialog: onShare on OK, showDialog on
     * cancel.
     */
    public interface OnShareListener {
        void onShare();

        void showDialog();
    }

    private OnShareListener mOnShareListener;

    public void setOnshareListener(OnShareListener onshareListener) {
        mOnShareListener = onshareListener;
    }

    /**
     * Either argument may be null. A null checker means steps 1 to 4 open no settings screen, and
     * missing help content falls back to built-in tips.
     */
    public void setmPermissionInfo(IPermissionOpen iPermissionOpen, PermissionInfo permissionInfo) {
        mPermissionOpen = iPermissionOpen;
        mPermissionInfo = permissionInfo;
    }

    /**
     * Appends fixed suffixes; for example, loc "a" becomes "a|4010". If this is never called, both
     * ids stay null in every event.
     */
    public void setAnalyInfo(String loc, String locN) {
        mLoc = loc + "|4010";
        mLocN = locN + "|权限引导弹框";
    }

    /**
     * Skip first switches to the re-ask page and only dismisses on a second press. Next and start
     * share one path whose final step number is 5 on API 18 and up and 4 below. Close dismisses at
     * once; previous steps back without opening any settings screen.
     */
    @Override
    public void onClick(View v) {
        if (v == mSkip) {
            if (isReAsk) {
                analys(5);
                dismissAllowingStateLoss();
            } else {
                analys(3);
                reAsk();
            }
        } else if (v == mNextStep) {
            if (checkVersion()) {
                showNotifyPermission(5);
            } else {
                showNotifyPermission(4);
            }

        } else if (v == mStartReco) {
            if (v == mStartReco) {
                if (isReAsk) {
                    analys(4);
                } else {
                    analys(2);
                }
            }
            // From the first page mStep is 0, so jumpSystemPermission opens nothing and the
            // delayed locStep shows step 1.
            if (checkVersion()) {
                showNotifyPermission(5);
            } else {
                showNotifyPermission(4);
            }
        } else if (v == mClose) {
            dismissAllowingStateLoss();
        } else if (v == mLastStep) {
            locStep(false);
        }
    }
    /**
     * Opens the settings screen for the current step, then after DELAY_TIME either advances one
     * step or, when mStep equals the final step, finishes. Finishing logs event 6, dismisses this
     * fragment and shows the confirmation dialog. For example, on API 21 at step 4, next opens
     * step 4's screen and shows step 5 600 ms later; next again opens notification-listener
     * settings and then the dialog.
     */
    private void showNotifyPermission(int step) {
        if (mStep == step) {
            jumpSystemPermission();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog == null) {
                        // Built once and reused by later finishes, with this fragment as its
                        // listener.
                        dialog = new CustomAskDialog(getActivity(), "", "您确认所有权限都允许小嗨宝获取了吗？", true);
                        dialog.setContentGravity(Gravity.CENTER);
                        dialog.setListener(LocShowPermissionGuideDialogFragment.this);
                    }
                    analys(6);
                    dismissAllowingStateLoss();
                    dialog.show();
                }
            }, DELAY_TIME);
        } else {
            jumpSystemPermission();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locStep(true);
                }
            }, DELAY_TIME);

        }
    }

    /**
     * Opens the system screen for mStep. Steps 1 to 4 need mPermissionOpen and a true result from
     * its matching check. Step 5 starts the notification-listener settings intent directly, and
     * any other step opens nothing. subFinish starts true, so the toast only appears when an open
     * call returns false. Exceptions, such as no activity handling the intent, are printed and
     * swallowed so the step flow still continues.
     */
    private void jumpSystemPermission() {
        boolean subFinish = true;
        try {
            if (mPermissionOpen != null && mStep == 1 && mPermissionOpen.hasFloatWindowPermission()) {
                subFinish = mPermissionOpen.openFloatWindowPermissionActivity(getActivity());
            } else if (mPermissionOpen != null && mStep == 2 && mPermissionOpen.hasAutoStartPermission()) {
                subFinish = mPermissionOpen.openAutoStartPermissionActivity(getActivity());
            } else if (mPermissionOpen != null && mStep == 3 && mPermissionOpen.hasContactPermisson()) {
                subFinish = mPermissionOpen.openContactPermissonActivity(getActivity());
            } else if (mPermissionOpen != null && mStep == 4 && mPermissionOpen.hasWhiteNameList()) {
                subFinish = mPermissionOpen.openWhiteNameListPermissionActivity(getActivity());
            } else if (mStep == 5) {
                startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }


            if (!subFinish) {
                Toast.makeText(getActivity(), "对不起，暂未适配该机型。", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification-listener settings exist from API 18, so this decides whether step 5 is part of
     * the flow.
     */
    private boolean checkVersion() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Confirmation dialog, null until the flow first finishes.
     */
    private CustomAskDialog dialog;

    @Override
    public void onClickOk() {
        analys(8);
        if (mOnShareListener != null) {
            mOnShareListener.onShare();
        }
    }

    @Override
    public void onClickCancel() {
        analys(7);
        if (mOnShareListener != null) {
            mOnShareListener.showDialog();
        }
    }

    /**
     * Maps a local code to one analytics event id, always sending mLoc and mLocN; codes outside 1
     * to 8 log nothing. Code 1 is the view being created, 2 is start on the first page and 3 is
     * the first skip. Codes 4 and 5 are start and cancel on the re-ask page, 6 is the confirmation
     * dialog being shown, and 7 and 8 are its cancel and OK.
     */
    private void analys(int loc) {
        if (loc == 1) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "1", 0, null);
        } else if (loc == 2) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "91", 0, null);
        } else if (loc == 3) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "92", 0, null);
        } else if (loc == 4) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "93", 0, null);
        } else if (loc == 5) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "94", 0, null);
        } else if (loc == 6) {
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "105", 0, null);
        } else if (loc == 7) {
            AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), mLoc, null, mLocN, null, null, null, "106", 0, null);
        } else if (loc == 8) {
            AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), mLoc, null, mLocN, null, null, null, "107", 0, null);
        }
    }
}
