/*
 * An abstract bottom share panel: subclasses supply the platform-specific share actions, and this
 * class builds the dialog, routes clicks, animates the share buttons and logs statistics events.
 * show builds the dialog lazily from either the default layout or one supplied by an IShareExtend,
 * then shows it. hide dismisses the dialog and drops it, so the next show builds it again. A
 * dismiss destroys the ShareHelper, and show creates a new one, reapplying any StatInfo. Every
 * analyse call logs only when a StatInfo has been set.
 */
package com.iflytek.phoneshow.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.StatInfo;
import com.iflytek.libframework.MyDialog;
import com.iflytek.phoneshowbase.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        View.OnClickListener, ShareHelper.OnShareListener {

    /**
     * Because this is true, the animation in show always runs and setUseAnimation has no visible
     * effect.
     */
    public static final boolean FORCE_OPEN_ANIM = true;
    public static interface OnShareDialogListener{
        public void onShareSuccess(ShareDialog mDialog, int shareType);

        public void onShareFailed(ShareDialog mDialog, int shareType);

        public void onShareCancel(ShareDialog mDialog);
    }

    private StatInfo mStatInfo;
    /**
     * mLocN is a fixed label that is handed to the extension in setOnClickEvent; mLoc is passed
     * along with it but is never assigned here.
     */
    private String mLoc, mLocN;

    protected boolean mShowNote = true;
    
    private String dialogTitle;
    
    private IShareExtend shareExtend;
    
    /**
     * Set by show and checked by setShareExtend, because the extension's layout is chosen only
     * when the dialog is created.
     */
    private boolean hasShowed = false;
    
    private View rootView;
    
    private boolean useAnimation = false;
    
    /**
     * Lets a caller swap in another layout, wire its own clicks and add views to the set that is
     * animated on show.
     */
    public static interface IShareExtend{
        
        public int getLayoutId();
        
        public void onSetClickEvent(View rootView, String loc, String locN);
        
        public List<View> getShareViewList();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        analyse("2");
    }

    protected OnShareDialogListener mListener;
    private String mNote;
    protected Context mContext;
    protected Dialog mDialog;
    protected ShareHelper mShareHelper;
    protected String mThumbPicUrl;
    
    /**
     * The share views that show scales in; it is rebuilt on each createDialog.
     */
    private List<View> viewList = new ArrayList<View>();


    public ShareDialog(Context context, OnShareDialogListener listener, String thumPicUrl){
        mContext = context;
        mListener = listener;
        mThumbPicUrl=thumPicUrl;
        mShareHelper = new ShareHelper( mContext,thumPicUrl);
        mLocN = "分享对话框";
    }
    
    /**
     * 是否使用动画效果（FORCE_OPEN_ANIM为true时始终使用动画）。
     * @param use true表示使用动画。
     */
    public void setUseAnimation(boolean use){
        this.useAnimation = use;
    }
    
    /**
     * This changes the caller's StatInfo in place by appending "|4001" to loc; each call appends
     * again, so loc "a" becomes "a|4001" after one call and "a|4001|4001" after two.
     */
    public void setAnalyseParam(StatInfo info){
        if(info != null){
            mStatInfo = info;
            mStatInfo.loc += "|" + "4001";
            if(mShareHelper != null){
                mShareHelper.setAnalyseParam(mStatInfo);
            }
        }
    }
    
    /**
     * @param show 是否显示title下的note，注意，如果不显示note，title将居中。
     * @param hint note要显示的文字内容。
     */
    public void setShowNote(boolean show, String hint) {
        mShowNote = show;
        mNote = hint;
    }
    
    /**
     * The list is cleared first so that rebuilding the dialog does not animate stale views. The
     * title gets this listener too, so tapping it falls through to hide in onClick.
     */
    protected void setOnClickEvent(View viewGroup) {
        viewList.clear();
        TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
            if(!TextUtils.isEmpty(dialogTitle)){
                titleView.setText(dialogTitle);
            }
        }
        View v = viewGroup.findViewById(R.id.share_circel_view);
        if (v != null) {
            viewList.add(v);
            v.setOnClickListener(this);
        }
        v = viewGroup.findViewById(R.id.share_weixin_view);
        if (v != null) {
            viewList.add(v);
            v.setOnClickListener(this);
        }
        v = viewGroup.findViewById(R.id.share_sina_view);
        if (v != null) {
            viewList.add(v);
            v.setOnClickListener(this);
        }
        v = viewGroup.findViewById(R.id.share_qqfriends_view);
        if (v != null) {
            viewList.add(v);
            v.setOnClickListener(this);
        }
        v = viewGroup.findViewById(R.id.share_qqzone_view);
        if (v != null) {
            viewList.add(v);
            v.setOnClickListener(this);
        }
        v = viewGroup.findViewById(R.id.cancel_btn_view);
        if (v != null) {
            v.setOnClickListener(this);
        }
        
        // Extension views are added for animation only; their clicks are wired by the extension
        // itself, not by this class.
        if(shareExtend != null){
            shareExtend.onSetClickEvent(viewGroup, mLoc, mLocN);
            if(shareExtend.getShareViewList() != null)
                viewList.addAll(shareExtend.getShareViewList());
        }
    }
    
    protected ViewGroup.LayoutParams getLayoutParams(){
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 必须在{@link #show()}方法之前调用
     * @param extend {@link IShareExtend}
     * @throws java.lang.IllegalStateException 假如设置之前已经调用了{@link #show()}方法，则抛出该异常
     */
    public void setShareExtend(IShareExtend extend){
        if(hasShowed)
            throw new IllegalStateException("setShareExtend()方法必须在show()方法之前调用");
        shareExtend = extend;
    }

    /**
     * Event "1" is logged on every call, even when the dialog is already showing.
     */
    public void show() {
        analyse("1");
        hasShowed = true;
        if(mDialog == null){
            createDialog();
        }
        // The helper is null after a dismiss, so it is recreated here and given the stat info
        // again.
        if(mShareHelper == null){
            mShareHelper = new ShareHelper( mContext,mThumbPicUrl);
            if(mStatInfo != null){
                mShareHelper.setAnalyseParam(mStatInfo);
            }
        }
        try{
            mDialog.show();
            
            // Each share view is scaled 0.3 to 1.0 to 0.85 to 0.9 over one second on both axes, so
            // it ends at 90% size. Any exception from showing or animating is caught and dropped.
            if(useAnimation || FORCE_OPEN_ANIM){
                for(View v : viewList){
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX", 0.3f, 1.0f, 0.85f, 0.9f);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY", 0.3f, 1.0f, 0.85f, 0.9f);
                    anim1.setDuration(1000);
                    anim2.setDuration(1000);
                    anim1.start();
                    anim2.start();
                }
            }
            
        }catch(Exception e){}
    }

    /**
     * Dropping the dialog makes the next show call createDialog again with a fresh layout.
     */
    public void hide() {
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Any id not listed here closes the panel, including the title and the wrapper layout, which
     * has no id. Only the cancel button also reports a cancel.
     */
    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.share_circel_view) {
            analyse("13");
            onFriendCircelShare();
        } else if (id == R.id.share_weixin_view) {
            analyse("14");
            onWeixinShare();
        } else if (id == R.id.share_sina_view) {
            analyse("17");
            onSinaShare();
        } else if (id == R.id.share_qqfriends_view) {
            analyse("16");
            onQQShare();
        } else if (id == R.id.share_qqzone_view) {
            analyse("15");
            onQQZoneShare();
        } else {
            if (id == R.id.cancel_btn_view) {
                onShareCancel();
            }
            hide();
        }
    }

    public abstract void onFriendCircelShare();

    public abstract void onSinaShare();

    public abstract void onQQZoneShare();

    public abstract void onWeixinShare();

    public abstract void onQQShare();

    public void onShareCancel() {
        analyse("19");
        if (mListener != null) {
            mListener.onShareCancel(ShareDialog.this);
        }
    }
    
    public void setDialogTitle(String title){
        dialogTitle = title;
        if(rootView != null){
            TextView tv = (TextView)rootView.findViewById(R.id.title);
            if(tv != null)
                tv.setText(dialogTitle);
        }
    }

    /**
     * The back key is mapped to onShareCancel so that it reports like the cancel button.
     */
    public void createDialog() {
        mDialog = new MyDialog(mContext) {
            @Override
            protected void onKeyBackDown() {
                onShareCancel();
            }
        };
        View root = LayoutInflater.from(mContext).inflate(
                getLayoutId(), null);
        rootView = root;
        setOnClickEvent(root);
        // 为了实现点击外部区域取消对话框，设置根容器的点击无效
        LinearLayout v = new LinearLayout(mContext);
        v.setOnClickListener(ShareDialog.this);
        v.addView(root);
        // Once added to the LinearLayout the root holds LinearLayout params, and bottom gravity
        // pins the panel to the bottom of the window.
        LinearLayout.LayoutParams wl = (LinearLayout.LayoutParams) root.getLayoutParams();
        wl.gravity = Gravity.BOTTOM;
        root.setLayoutParams(wl);
        mDialog.getWindow().setWindowAnimations(R.style.dialog_trans_alpha_anim);
        mDialog.setContentView(v);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(this);
        mDialog.setOnCancelListener(this);
        // Hiding the note centers the title only on API 17 and up, where removeRule exists; on
        // older versions the title keeps its alignment but the note is still hidden.
        if (!mShowNote) {
            View title = root.findViewById(R.id.title);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title
                    .getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                title.setLayoutParams(lp);
            }
            root.findViewById(R.id.note).setVisibility(View.GONE);
        } else if (mNote != null) {
            ((TextView) root.findViewById(R.id.note)).setText(mNote);
        }
    }
    
    /**
     * A non-positive id from the extension, or no extension at all, falls back to the default
     * share layout.
     */
    protected int getLayoutId(){
        int layoutId = -1;
        if(shareExtend != null){
            layoutId = shareExtend.getLayoutId();
        }
        if(layoutId <= 0){
            layoutId = R.layout.share_pane_layout;
        }
        return layoutId;
    }

    /**
     * A cancel also ends in a dismiss, so both onCancel and this handler run. The helper is
     * released here and rebuilt by the next show.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        analyse("2");
        if (mShareHelper != null) {
            mShareHelper.onDestroy();
            mShareHelper = null;
        }
    }
    
    /**
     * Logs the stored StatInfo fields with objType as the event code; nothing is logged until
     * setAnalyseParam has been given a non-null StatInfo.
     */
    protected void analyse(String objType) {
        if (mStatInfo != null) {
            AnalyseEventPlatformManager.logEvent(mContext, mStatInfo.loc, mStatInfo.locId,
                    mStatInfo.locName, mStatInfo.locType, mStatInfo.obj, mStatInfo.objtype, objType,
                    mStatInfo.pos, mStatInfo.ext);
        }
    }
}
