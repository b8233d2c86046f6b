/*
 * Shows one phone show, plays a preview of it, and lets the user set it as a local or network
 * show, delete it, or sync a locally made show to the cloud. The entry mode that onGetLayoutId
 * reads from the intent picks the path. Homepage, history and synced-DIY entries query the detail
 * through detailPresenter and play it once the answer arrives. DIY entries play the NetShowBean
 * from the intent at once, and bind the upload service and a broadcast receiver to track its sync
 * state. The slide control hands off to SetLocalShowPresenter or SetNetShowPresenter, whose
 * callbacks drive progress dialogs, fee text and share prompts. The fields from, detailResult and
 * localNetShow hold the shared state that almost every method branches on.
 */
package com.iflytek.phoneshow.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.Ext;
import com.iflytek.kystatistic.domain.StatInfo;
import com.iflytek.kystatistic.domain.ThemeExt;
import com.iflytek.libappupdate.UpgradeManager;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.dialog.CustomTipDialog;
import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phoneshow.dialog.ShareWebDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.pay.MVOrderInfo;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.res.model.QScDetailResult;
import com.iflytek.phoneshow.module.upload.NetShowUploadItem;
import com.iflytek.phoneshow.module.upload.PSWUploadService;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.permission.utils.PermissionTools;
import com.iflytek.phoneshow.service.IPhoneShowWorkUploadService;
import com.iflytek.phoneshow.services.download.PhoneShowDownAble;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.views.CirclePercentDialog;
import com.iflytek.views.ProgressDialogFragment;
import com.iflytek.views.SlideUnlockView2;
import android.support.v4.view.ViewCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 来电秀详情
 *
 * @Note 此Activity处理多种入口：
 * <p/>
 * 1，首页或者搜索直接进来，加载来电秀数据
 * 2，DIY页面进来，本地制作完成
 * 3，通过同步进来，点击同步成功之后的Item
 * 4，从 我的 -> 已购电话秀进来，点击已购电话秀Item
 */
public class PhoneShowDetailActivity extends PhoneShowBaseActivity
        implements View.OnClickListener, SetLocalShowPresenter.OnSetLocalShowListener,
        SetNetShowPresenter.OnSetNetShowListener, SlideUnlockView2.OnUnLockListener {

    /**
     * Tag values stored on syncView. setUploadStatusWaiting compares against "1" so the spinner is
     * not restarted on every broadcast. A sync click only acts while the tag is "0", so taps
     * during an upload are ignored.
     */
    public final static String SYNCTAG_WAITING = "1";
    public final static String SYNCTAG_NORMAL = "0";

    public final static String KEY_SYNC_PHONESHOW_ID = "id";

    /**
     * Value put under KEY_USER_OPT, together with RESULT_OK, when the screen finishes after a
     * successful delete, so the caller can drop the item from its list.
     */
    public static final int USER_OPT_DEL = 1;

    public static final int USER_OPT_SYNC = 2;
    /**
     * 手动添加同步任务的返回数据
     */
    public static final String KEY_USER_OPT = "opt";

    /**
     * 延迟跳转的任务
     */
    private Runnable resumeTask = null;

    /**
     * 制作进度条
     */
    private ProgressDialogFragment progressDialog = null;

    /**
     * 来电秀信息，可能是DIY过来的，也有可能是搜索过来的 {@link #from}
     */
    private NetShowBean localNetShow = null;

    /**
     * 来电秀数据
     */
    private QScDetailResult detailResult;

    /**
     * 来电秀制作类
     */
    private SetLocalShowPresenter setLocalShowPresenter = null;
    /**
     * Created on the first network-show slide and then reused. onResume and onDestroy forward the
     * lifecycle to it when it exists.
     */
    private SetNetShowPresenter setNetShowPresenter;

    /**
     * Entry modes stored in from. onGetLayoutId falls back to FROM_HOMEPAGE when the extra is
     * missing, and each static starter below writes exactly one of these values.
     */
    public static final int FROM_HOMEPAGE = 1;
    public static final int FROM_DIY = 2;
    public static final int FROM_DIY_SYNC = 3;
    public static final int FROM_HISTORY = 4;
    public static final String KEY_FROM = "from";
    /**
     * Intent extra keys. KEY_DIY_INFO carries a Serializable NetShowBean and KEY_SMARTCALL_INFO a
     * Serializable SmartCallBaseInfo. Only the homepage starter fills KEY_FROM_ID and KEY_FROM_NM.
     */
    public static final String KEY_DIY_INFO = "diy.info";
    public static final String KEY_SMARTCALL_INFO = "smart.call.info";
    public static final String KEY_FROM_ID = "key.from.id";
    public static final String KEY_FROM_NM = "key.from.nm";
    /**
     * 入口
     *
     * @see #FROM_HOMEPAGE
     * @see #FROM_DIY
     */
    private int from = 0;
    /**
     * Read by getExt. A ThemeExt is attached to analytics events only when fromId is non-empty.
     */
    private String fromId;
    private String fromNm;
    /**
     * 智能下发对象
     */
    private SmartCallBaseInfo smartCallInfo;
    /**
     * 查询【来电秀详情】
     */
    private QuerySmartCallDetailPresenter detailPresenter = new QuerySmartCallDetailPresenter(

            new QuerySmartCallDetailPresenter.OnRequestSmartCallDetailListener() {
                // The callback may arrive on any thread, so the whole response is first moved onto
                // the UI thread before touching views.
                @Override
                public void onRequestSmartCallDetailResponse(final QScDetailResult result, final int httpError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 means the detail is usable: the content layout is shown and
                            // playback starts through runAsync. Codes 1, 2 and 3 all show the
                            // retry view. Any other code leaves the loading spinner on screen.
                            if (httpError == 0) {
                                runAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchLayout(LAYOUT_TYPE_CONTENT);
                                        startPlay(result);
                                    }
                                });
                            } else if (httpError == 1) {
                                switchLayout(LAYOUT_TYPE_FAILED);
                            } else if (httpError == 3) {
                                switchLayout(LAYOUT_TYPE_FAILED);
                            } else if (httpError == 2) {
                                switchLayout(LAYOUT_TYPE_FAILED);
                            }
                        }
                    });
                }
            });
    /**
     * 来电秀播放View
     */
    private ThemeShowView showView;
    /**
     * 制作按钮View
     */
    private SlideUnlockView2 slideUnlockView;
    /**
     * 是否暂停了
     */
    private boolean isPaused = false;

    /**
     * “顶部”布局，包括：返回，帮助，同步，删除及标题
     */
    private View leftViewLayout;
    /**
     * In the homepage entry both side layouts are hidden and the title is re-anchored to the back
     * buttons. In the other entries rightViewLayout is shown and holds the delete and sync
     * buttons.
     */
    private View rightViewLayout;
    private View backBtn;
    private View helpBtn;
    private View delView;
    private ImageView syncView;
    private TextView titleView;
    /**
     * “内容”布局
     */
    //费用布局
    private View mFeeLayout;
    /**
     * initFeeTip switches between these two views. orifeetextView shows either the struck-through
     * original price or the purchased label, and feeTextView shows the current price or a free
     * label.
     */
    private TextView feeTextView;
    private TextView orifeetextView;
    //彩铃布局
    private View ringCheckLayout;
    /**
     * Read only in onSelectLocalShowImpl, and only when hasRing is true, to decide whether the
     * ringtone is set along with the show. The row and the tip next to it toggle it as well.
     */
    private CheckBox ringCheckBox;
    private View checkBoxTip;
    /**
     * 三种布局
     */
    public static final int LAYOUT_TYPE_LOADING = 1;
    /**
     * Arguments for switchLayout. Exactly one of progress, failedView and contentView is visible
     * for each of them.
     */
    public static final int LAYOUT_TYPE_FAILED = 2;
    public static final int LAYOUT_TYPE_CONTENT = 3;
    /**
     * 1,加载中
     */
    private View progress;
    /**
     * 2,失败
     */
    private View failedView;
    /**
     * Root of the playable detail content. It stays hidden until a detail result has arrived,
     * except in the DIY entry, which has its data locally.
     */
    private View contentView;

    /**
     * 下载任务类，主要用于下载视频文件
     */
    private DownloadFilePresenter downloadFilePresenter;
    /**
     * One circular progress dialog is shared by the video download and the local-show download.
     * Each dismiss listener sets it back to null, so a null value means no such dialog is on
     * screen.
     */
    private CirclePercentDialog percentDialog;
    /**
     * Decoded once by createHaiBao and then shown as the artwork of every percent dialog.
     */
    private Bitmap haibaoBMP;
    /**
     * onInitViews can run again from updateUploadStatus. This flag keeps those later runs from
     * calling doPlayTask and restarting the DIY preview.
     */
    private boolean hasInit = false;

    /**
     * 用于解绑，清除任务的
     */
    private IPhoneShowWorkUploadService uploadService;
    /**
     * A non-null myReceiver means the receiver is registered. A non-null serviceConnection means
     * bindService was called. onDestroy undoes each only when its field is set.
     */
    private MyReceiver myReceiver;
    private ServiceConnection serviceConnection;

    /**
     * viewstub，第一次进详情，用于引导
     */
    private ImageView switchTip;
    private TextView ideaTitle;
    private TextView ideaContent;
    private TextView ideaTip;
    private TextView nextStep;
    private TextView notClear;
    private TextView clear;
    private ImageView left;
    private ImageView right;
    private RelativeLayout rootView;
    private LinearLayout tipContainer;
    private LinearLayout btnContainer;
    private ViewStub mStub;
    /**
     * Set by canShowViewStub on a first visit. The guide is inflated later by the global layout
     * listener, once slideUnlockView has a real position to measure.
     */
    private boolean needInitViewStub;
    /**
     * Bottom edge of slideUnlockView within its parent, captured on every layout pass.
     * initViewStub uses stubHigh + 10 as the bottom margin of the tip box. For example, a bottom
     * of 900 px gives a margin of 910 px, which places the tips just above the slide control.
     */
    private int stubHigh;


    /**
     * Gives mLocN a default page name and returns this screen's location code. onGetLayoutId may
     * later replace mLocN with the show's own name.
     */
    @Override
    protected String getCurLoc() {
        mLocN = "秀详情";
        return "3001";
    }

    @Override
    protected boolean showNotificationBar() {
        return false;
    }

    /**
     * Reads the launch extras into the fields that every later step branches on. For analytics it
     * prefers smartCallInfo over localNetShow as the source of mLocId and mLocN. With no intent
     * the screen finishes, but it still returns the layout id.
     */
    @Override
    protected int onGetLayoutId() {
        isPaused = false;
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra(KEY_FROM, FROM_HOMEPAGE);
            smartCallInfo = (SmartCallBaseInfo) intent.getSerializableExtra(KEY_SMARTCALL_INFO);
            localNetShow = (NetShowBean) intent.getSerializableExtra(KEY_DIY_INFO);
            fromId = intent.getStringExtra(KEY_FROM_ID);
            fromNm = intent.getStringExtra(KEY_FROM_NM);
            if (smartCallInfo != null) {
                mLocId = smartCallInfo.id;
                mLocN = smartCallInfo.name;
            } else if (localNetShow != null) {
                mLocId = localNetShow.scid;
                mLocN = localNetShow.name;
            }
        } else {
            finish();
        }
        return R.layout.psres_activity_show_detail;
    }

    /**
     * 注册广播接口
     */
    private void registerReceiver() {
        if (myReceiver == null) {
            myReceiver = new MyReceiver(this, localNetShow .uuid);
            IntentFilter filter = new IntentFilter();
            filter.addAction("upload.error");
            filter.addAction("upload.finish");
            filter.addAction("upload.progress");
            filter.addAction("upload.start");
            filter.addAction("upload.list.changed");
            registerReceiver(myReceiver, filter);
        }
    }

    /**
     * 注销接口
     */
    private void unRegisterReceiver() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * 接收上传服务的广播，刷新当前秀的同步状态
     */
    private static final class MyReceiver extends BroadcastReceiver {
        private WeakReference<PhoneShowDetailActivity> lRef;
        private String uuid;

        public MyReceiver(PhoneShowDetailActivity activity, String uuid) {
            lRef = new WeakReference<>(activity);
            this.uuid = uuid;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Does nothing once the activity has been collected or while the upload service is not
            // connected, because the list-changed branch has to query that service.
            final PhoneShowDetailActivity activity = lRef.get();
            if (activity != null && activity.uploadService != null) {
                if (uuid != null) {
                    String action = intent.getAction();
                    // The four per-item actions carry a NetShowUploadItem under "item". It is
                    // applied only when its uuid matches this show, so uploads of other shows do
                    // not change the button.
                    if ("upload.error".equals(action)
                            || "upload.finish".equals(action)
                            || "upload.progress".equals(action)
                            || "upload.start".equals(action)) {

                        NetShowUploadItem item = (NetShowUploadItem) intent.getParcelableExtra("item");
                        if (item != null && TextUtils.equals(uuid, item.uuid)) {
                            activity.updateUploadStatus(item.scid, item.uploadStatus);
                        }
                    } else if ("upload.list.changed".equals(action)) {
                        // On a list change no item is sent, so the service's current task is
                        // fetched instead. The remote call can throw, and any exception is
                        // swallowed, leaving the button as it was.
                        try {
                            NetShowUploadItem currentItem = activity.uploadService.getCurrentUploadTask();
                            if (currentItem != null && TextUtils.equals(uuid, currentItem.uuid)) {
                                activity.updateUploadStatus(currentItem.scid, currentItem.uploadStatus);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据上传状态刷新同步按钮
     */
    private void updateUploadStatus(String scid, int status) {
        if (localNetShow != null) {
            if (status == 1) {
                Log.d("UPLOAD", "正在排队");
                setUploadStatusWaiting();
            } else if (status == 2) {
                Log.d("UPLOAD", "正在上传");
                setUploadStatusWaiting();
            } else {
                if (status == 3) {
                    localNetShow.scid = scid;
                    Log.d("UPLOAD", "上传成功");
                    Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
                }
                syncView.setTag(SYNCTAG_NORMAL);
                onInitViews();
                ViewCompat.setBackground(syncView, null);
                syncView.clearAnimation();
            }
        }
    }

    /**
     * Starts the rotation only when the tag is not already "1", so repeated progress broadcasts do
     * not restart the animation from its first frame.
     */
    private void setUploadStatusWaiting() {
        if (!SYNCTAG_WAITING.equals(syncView.getTag())) {
            syncView.setTag(SYNCTAG_WAITING);
            syncView.setBackgroundResource(R.drawable.psres_waiting);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.psres_rotate_aways);
            syncView.startAnimation(animation);
        }
    }

    @Override
    protected void findViewById() {
        backBtn = findViewById(R.id.back_btn);
        helpBtn = findViewById(R.id.helpBtn);
        //顶部布局初始化【不可见】
        leftViewLayout = findViewById(R.id.left_invisible);
        //顶部布局初始化【可见】
        rightViewLayout = findViewById(R.id.right_image_layout);
        //【删除】，在有可能的情况下显示出来
        delView = findViewById(R.id.detail_del);
        //【同步】，在有可能的情况下显示出来
        syncView = (ImageView) findViewById(R.id.detail_sync);
        syncView.setTag(SYNCTAG_NORMAL);
        //顶部标题，这个标题有可能有来电秀名称，也有可能是DIY的名称
        titleView = (TextView) findViewById(R.id.title);
        //显示来电秀视图
        showView = (ThemeShowView) findViewById(R.id.display_view);
        //滑动制作系统来电秀控件
        slideUnlockView = (SlideUnlockView2) findViewById(R.id.unlock_view);
        // Fires on every layout pass. initViewStub clears needInitViewStub, so the guide is
        // inflated at most once through this path, and only after the slide control has a bottom
        // greater than zero.
        slideUnlockView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stubHigh = slideUnlockView.getBottom();
                if (needInitViewStub && stubHigh > 0) {
                    initViewStub();
                }
            }
        });
        //费用布局
        mFeeLayout = findViewById(R.id.fee_layout);
        if (from == FROM_DIY || from == FROM_DIY_SYNC) {
            mFeeLayout.setVisibility(View.GONE);
        }
        //费用文本
        feeTextView = (TextView) findViewById(R.id.fee_info);
        orifeetextView = (TextView) findViewById(R.id.origin_fee_info);
        orifeetextView.setVisibility(View.GONE);
        //彩铃布局
        ringCheckLayout = findViewById(R.id.checkbox_layout);
        //彩铃check
        ringCheckBox = (CheckBox) findViewById(R.id.checkbox);
        //彩铃提示布局
        checkBoxTip = findViewById(R.id.checkbox_tip);
        //进度条控件
        progress = findViewById(R.id.progress);
        //失败View
        failedView = findViewById(R.id.retrybtn);
        //内容View
        contentView = findViewById(R.id.detail_content);
    }

    /**
     * Any value other than the three layout types changes nothing.
     */
    private void switchLayout(int which) {
        if (which == LAYOUT_TYPE_CONTENT) {
            contentView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
        } else if (which == LAYOUT_TYPE_LOADING) {
            contentView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
        } else if (which == LAYOUT_TYPE_FAILED) {
            contentView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the resource on the first call only. Later calls return the same Bitmap.
     */
    private Bitmap createHaiBao() {
        if (haibaoBMP == null) {
            haibaoBMP = BitmapFactory.decodeResource(getResources(), R.drawable.haibao);
        }
        return haibaoBMP;
    }

    /**
     * Sets up listeners and the header for the entry mode, and starts loading or playing. Homepage
     * and history/synced entries ask detailPresenter for the detail and show the spinner. The DIY
     * entry plays at once; when the show has no scid yet it also binds the upload service and
     * registers the receiver so the sync button can track progress. It may be called again from
     * updateUploadStatus.
     */
    @Override
    protected void onInitViews() {
        //返回
        backBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        //失败时布局，重试的
        failedView.setOnClickListener(this);
        //滑动解锁
        slideUnlockView.setOnUnLockListener(this);
        //彩铃
        View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ringCheckBox.isChecked();
                ringCheckBox.setChecked(!checked);
            }
        };
        ringCheckLayout.setOnClickListener(checkBoxClickListener);
        //彩铃提示
        checkBoxTip.setOnClickListener(checkBoxClickListener);
        if (from == FROM_HOMEPAGE) { //首页推荐的需要【加载】
            leftViewLayout.setVisibility(View.GONE);
            rightViewLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.back_btn);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.back_btn_invisible);
            titleView.setLayoutParams(layoutParams);
            // These entries dereference smartCallInfo. Every starter that sets FROM_HOMEPAGE,
            // FROM_HISTORY or FROM_DIY_SYNC throws IllegalArgumentException when it is null.
            titleView.setText(smartCallInfo.name);
            detailPresenter.request(this, smartCallInfo);
            switchLayout(LAYOUT_TYPE_LOADING);
        } else if (from == FROM_HISTORY || from == FROM_DIY_SYNC) {
            leftViewLayout.setVisibility(View.INVISIBLE);
            rightViewLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, leftViewLayout.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, rightViewLayout.getId());
            titleView.setLayoutParams(layoutParams);
            titleView.setText(smartCallInfo.name);
            syncView.setVisibility(View.GONE);
            findViewById(R.id.left_image_invisible).setVisibility(View.GONE);
            //智能【 查询 】
            detailPresenter.request(this, smartCallInfo);
            delView.setOnClickListener(this);
            switchLayout(LAYOUT_TYPE_LOADING);
        } else {//DIY进来的显示同步和删除
            // An empty scid means the DIY show has not been uploaded yet. Only then is the sync
            // button kept and the upload service bound.
            final String scid = localNetShow != null ? localNetShow .scid : null;
            if (localNetShow != null && StringUtils.isEmpty(scid)) {
                leftViewLayout.setVisibility(View.INVISIBLE);
                rightViewLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, leftViewLayout.getId());
                layoutParams.addRule(RelativeLayout.LEFT_OF, rightViewLayout.getId());
                titleView.setLayoutParams(layoutParams);
                titleView.setText(localNetShow == null ? "" : localNetShow .name);
                // The null check prevents a second bind when onInitViews re-runs. On connect, the
                // task status for this uuid is read straight away, so an upload that was already
                // queued shows the spinner without waiting for a broadcast.
                if (serviceConnection == null) {
                    serviceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            uploadService = IPhoneShowWorkUploadService.Stub.asInterface(iBinder);
                            if (uploadService != null) {
                                try {
                                    int status = uploadService.getTaskStatus(localNetShow .uuid);
                                    updateUploadStatus(null, status);
                                } catch (Exception e) {
                                }

                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            uploadService = null;
                        }
                    };
                    // BIND_AUTO_CREATE starts the upload service if it is not running.
                    bindService(new Intent(this, PSWUploadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                }
                registerReceiver();
            } else {
                leftViewLayout.setVisibility(View.INVISIBLE);
                rightViewLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, leftViewLayout.getId());
                layoutParams.addRule(RelativeLayout.LEFT_OF, rightViewLayout.getId());
                titleView.setLayoutParams(layoutParams);
                titleView.setText(localNetShow == null ? "" : localNetShow .name);
                syncView.setVisibility(View.GONE);
                findViewById(R.id.left_image_invisible).setVisibility(View.GONE);
            }
            if (localNetShow != null) {
                titleView.setText(localNetShow .name);
            }
            //内容
            switchLayout(LAYOUT_TYPE_CONTENT);

            delView.setOnClickListener(this);
            syncView.setOnClickListener(this);
            //播放
            if (!hasInit) {
                doPlayTask();
            }
        }
        hasInit = true;
    }

    /**
     * Marking the screen as paused makes startPlay store its work in resumeTask instead of
     * starting playback in the background.
     */
    @Override
    protected void onPause() { //暂停播放
        super.onPause();
        isPaused = true;
        if (showView != null) {
            showView.onDetailBack();//开始停止资源加载
        }
        showView.onPause();
    }

    /**
     * Forwards the resume to both presenters when they exist. If a detail result arrived while
     * paused, the stored task now runs doPlayTask once and is cleared; otherwise the existing
     * playback is simply resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (setLocalShowPresenter != null) {
            setLocalShowPresenter.onResume();
        }
        if (setNetShowPresenter != null) {
            setNetShowPresenter.onResume();
        }
        isPaused = false;
        if (showView != null) {
            showView.onDetailShow();
        }
        if (resumeTask != null) {
            resumeTask.run();
            resumeTask = null;
        } else {
            showView.onResume();
        }
    }

    /**
     * 播放来电秀：DIY的播放本地数据，其他的播放详情数据
     */

    private void doPlayTask() {
        if (from == FROM_DIY) {
            String ringPath = localNetShow .ringPath;
            String ringToPlay = null;
            if (StringUtils.isEmpty(ringPath) || !new File(ringPath).exists()) {
                ringToPlay = localNetShow .ringurl;
            } else {
                ringToPlay = ringPath;
            }
            showView.initAndPlay(0, ringToPlay, localNetShow, "10000000000", "地球村", null, null);
            canShowViewStub();
        } else {
            if (detailResult.data != null && ArrayUtil.isNotEmpty(detailResult.data.rsurl)) {
                if ("1".equals(detailResult.data.type)) { //视频类型
                    playOrDownloadVideo();
                } else {
                    NetShowBean bean = new NetShowBean();
                    bean.resType = detailResult.data.type;
                    bean.url = new ArrayList<String>();
                    if (ArrayUtil.isNotEmpty(detailResult.data.rsurl)) {
                        // For type "2", each URL is replaced by its already-downloaded file when
                        // that file exists in the download directory, so cached items play without
                        // a network request. Other types pass their URLs through unchanged.
                        if ("2".equals(detailResult.data.type)) {
                            //已下载的用本地文件，否则用网络地址
                            for (String url : detailResult.data.rsurl) {
                                CacheDirManager.getInstance();
                                String cacheDir = CacheDirManager.getDownloadDir();
                                // The local file name is taken from PhoneShowDownAble for the URL
                                // and type "2", and looked up inside the shared download
                                // directory.
                                String fileName = PhoneShowDownAble.getFileName(url, "2");
                                File file = new File(cacheDir, fileName);
                                if (file.exists()) {
                                    bean.url.add(file.getAbsolutePath());
                                } else {
                                    bean.url.add(url);
                                }
                            }
                        } else {
                            bean.url.addAll(detailResult.data.rsurl);
                        }
                    }
                    String ringUrl = detailResult.data == null ? null : detailResult.data.ringurl;
                    showView.initAndPlay(0, ringUrl, bean, "10000000000", "地球村", null, null);
                    canShowViewStub();
                }
            }
        }
    }

    /**
     * 有本地缓存则直接播放视频，否则下载，回调方式处理
     */
    private boolean playOrDownloadVideo() {
        if (downloadFilePresenter == null) {
            downloadFilePresenter = new DownloadFilePresenter();
        }
        final String mp4Url = detailResult.data.rsurl.get(0);
        String destPath = downloadFilePresenter.getVideoFileIFExists(mp4Url);
        boolean ok = true;
        // 判断本地文件有无缓存
        if (destPath != null) {
            ok = displayVideo(destPath);
        } else {//下载
            // On a non-WiFi network, the user is asked before the download while the static
            // tipNetworkForDetail flag is set. Choosing "no" closes the screen. Choosing "yes"
            // clears the flag, so later detail screens in the same process download without
            // asking.
            if (!NetworkUtils.isWifiConnected(PhoneShowDetailActivity.this) && PhoneShowAPIImpl.tipNetworkForDetail) {
                TwoSelectionDialog.showRightClickDialog(PhoneShowDetailActivity.this, "您正在使用手机流量，是否确定加载？",
                        "否", "是", new TwoSelectionDialog.IOnSelectListener2() {
                            @Override
                            public void onSelectedLeft(TwoSelectionDialog dialog) {
                                finish();
                            }

                            @Override
                            public void onSelectedRight(TwoSelectionDialog dialog) {
                                PhoneShowAPIImpl.tipNetworkForDetail = false;
                                String mp4Path = downloadVideoForDisplay(mp4Url);
                                if (mp4Path != null) {
                                    displayVideo(mp4Path);
                                    analyse("6");
                                }
                            }
                        });
            } else {
                downloadVideoForDisplay(mp4Url);
            }
        }
        return ok;
    }

    /**
     * 显示视频详情(显示的是来电秀播放视图)
     */
    private boolean displayVideo(String mp4Path) {
        NetShowBean bean = new NetShowBean();
        bean.resType = detailResult.data.type;
        bean.url = new ArrayList<String>(1);
        bean.url.add(mp4Path);
        String ringUrl = detailResult.data == null ? null : detailResult.data.ringurl;
        canShowViewStub();
        return showView.initAndPlay(0, ringUrl, bean, "10000000000", "归属地", null, null);
    }

    /**
     * 下载视频 并显示详情
     *
     * @param mp4Url 视频url
     */
    private String downloadVideoForDisplay(final String mp4Url) {
        String mp4Path = downloadFilePresenter.downloadVideoFile(this, mp4Url,
                new DownloadFilePresenter.OnDownloadFileListener() {
                    @Override
                    public void onDownloadStart(DownloadFilePresenter holder) {
                    }

                    @Override
                    public void onDownloadPercent(DownloadFilePresenter holder, final int percent) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (percentDialog != null) {
                                    percentDialog.setPercent(percent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadComplete(DownloadFilePresenter holder, final String filePath) {
                        // Progress and completion may come from another thread, so both are moved
                        // onto the UI thread before touching percentDialog or playing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (percentDialog != null) {
                                    percentDialog.dismissAllowingStateLoss();
                                    percentDialog = null;
                                }
                                if (filePath == null) {
                                    TwoSelectionDialog.showRightClickDialog(PhoneShowDetailActivity.this, "加载失败了，是否重试？", "否", "是",
                                            new TwoSelectionDialog.IOnSelectListener2() {
                                                @Override
                                                public void onSelectedLeft(TwoSelectionDialog dialog) {
                                                    finish();
                                                }

                                                @Override
                                                public void onSelectedRight(TwoSelectionDialog dialog) {
                                                    String mp4Path = downloadVideoForDisplay(mp4Url);
                                                    if (mp4Path != null) {
                                                        displayVideo(mp4Path);
                                                        analyse("6");
                                                    }
                                                }
                                            });
                                } else {
                                    displayVideo(filePath);
                                    analyse("6");
                                }
                            }
                        });
                    }
                });
        if (mp4Path == null) {/**非缓存，先下载任务*/
            percentDialog = new CirclePercentDialog(this,
                    new CirclePercentDialog.CirclePercentDialogListener() {
                        @Override
                        public void onCirclePercentDialogCanceled(CirclePercentDialog dialog) {
                            // Cancelling the dialog stops the download and closes the screen,
                            // because there is nothing else to show.
                            dialog.dismissAllowingStateLoss();// 不再加载
                            downloadFilePresenter.cancelDownload(); // 取消下载
                            finish();
                        }

                        @Override
                        public void onCirclePercentDialogDismiss(CirclePercentDialog dialog) {
                            percentDialog = null;
                        }
                    });
            percentDialog.setCircleBitmap(createHaiBao());
            percentDialog.setTextPrefix("正在加载 ");
            percentDialog.show(getSupportFragmentManager(), null);
            mp4Path = null;
        }
        return mp4Path;
    }

    /**
     * 开始播放(显示详情)
     */
    private void startPlay(QScDetailResult detailResult) {
        this.detailResult = detailResult;
        titleView.setText(detailResult.data.name);
        if (hasRing()) {
            ringCheckLayout.setVisibility(View.VISIBLE);
        } else {
            ringCheckLayout.setVisibility(View.INVISIBLE);
        }
        initFeeTip();
        if (isPaused) { //稍后播放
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

    /**
     * 初始化费用显示情况
     */
    private void initFeeTip() {
        /**显示下来电秀费用 */
        if (detailResult == null || detailResult.data == null || "1".equalsIgnoreCase(detailResult.data.ressrc)) {
            // With no detail, or with ressrc "1", the fee text is only cleared and its visibility
            // is left unchanged.
            feeTextView.setText(null);
        } else {
            // Resets the fee view's padding first, because only some branches set a 15 dp right
            // padding. "元" is stripped from both prices because a "￥" prefix is added. For
            // example, oprice "5元", price "3元", ptype 3 and ispay "0" show a struck-through "￥5"
            // next to "￥3". ispay "1" is checked first, so a purchased show displays the purchased
            // label whatever its ptype.
            orifeetextView.setVisibility(View.VISIBLE);
            feeTextView.setVisibility(View.GONE);
            feeTextView.setPadding(0, 0, 0, 0);
            String oPrice = null;
            if (StringUtils.isNotEmpty(detailResult.data.oprice)) {
                oPrice = detailResult.data.oprice.replace("元", "");
            } else {
                oPrice = detailResult.data.oprice;
            }
            String price = null;
            if (StringUtils.isNotEmpty(detailResult.data.price)) {
                price = detailResult.data.price.replace("元", "");
            } else {
                price = detailResult.data.price;
            }
            int padding;
            if ("1".equalsIgnoreCase(detailResult.data.ispay)) {
                padding = DensityUtil.dpToPx(15.0F, this);
                orifeetextView.setPadding(0, 0, padding, 0);
                orifeetextView.setText("已购买");
                // setFlags(0) replaces every paint flag, which removes the strike-through that an
                // earlier price display may have left on this view.
                orifeetextView.getPaint().setFlags(0);
            } else if (1 == detailResult.data.ptype) {
                //限时免费
                feeTextView.setVisibility(View.VISIBLE);
                orifeetextView.setVisibility(View.GONE);
                padding = DensityUtil.dpToPx(15.0F, this);
                feeTextView.setPadding(0, 0, padding, 0);
                feeTextView.setText("限时免费");
            } else if (4 == detailResult.data.ptype) {
                feeTextView.setVisibility(View.VISIBLE);
                orifeetextView.setVisibility(View.GONE);
                feeTextView.setText("免  费");
                padding = DensityUtil.dpToPx(15.0F, this);
                feeTextView.setPadding(0, 0, padding, 0);
            } else if (3 == detailResult.data.ptype) {
                feeTextView.setVisibility(View.VISIBLE);
                orifeetextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                orifeetextView.setText("￥" + oPrice);
                feeTextView.setText("￥" + price);
            } else if (StringUtils.isNotEmpty(detailResult.data.price)) {
                padding = DensityUtil.dpToPx(15.0F, this);
                feeTextView.setPadding(0, 0, padding, 0);
                feeTextView.setVisibility(View.VISIBLE);
                orifeetextView.setVisibility(View.GONE);
                feeTextView.setText("￥" + price);
            } else {
                orifeetextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                orifeetextView.setText("￥" + oPrice);
                feeTextView.setVisibility(View.VISIBLE);
                feeTextView.setText("限时免费");
            }
        }
    }

    /**
     * Tears down playback and both presenters, cancels a pending detail request so its callback no
     * longer runs, and releases the service binding and the receiver before the base class is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (showView != null) {
            showView.onDestroy();
        }
        if (setLocalShowPresenter != null) {
            setLocalShowPresenter.onDestroy();
        }
        if (setNetShowPresenter != null) {
            setNetShowPresenter.onDestroy();
        }
        if (detailPresenter != null) {
            detailPresenter.cancelRequest();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * While the guide overlay is visible, Back only hides it; otherwise the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * 接口外调
     */

    /**
     * 入口1： 从首页、搜索页来详情页
     *
     * @param smartCallInfo 智能下发对象，里面有查询详情的参数
     */
    public static void startActivity(Context context, SmartCallBaseInfo smartCallInfo, String fromLoc, String fromId, String fromNm) {
        if (smartCallInfo != null) {
            Intent intent = new Intent(context, PhoneShowDetailActivity.class);
            intent.putExtra("Key_loc", fromLoc);  //入口页面的Loc
            intent.putExtra(KEY_SMARTCALL_INFO, smartCallInfo);
            intent.putExtra(KEY_FROM_ID, fromId);
            intent.putExtra(KEY_FROM_NM, fromNm);
            intent.putExtra(KEY_FROM, FROM_HOMEPAGE);
            context.startActivity(intent);
        } else {
            throw new IllegalArgumentException("null == smartCallInfo");
        }
    }

    /**
     * 入口2：从记录页面来详情页面
     *
     * @param smartCallInfo 智能下发的详情参数
     * @param request       需要处理业务
     */
    public static void startActivityForResult(Activity activity,
                                              SmartCallBaseInfo smartCallInfo, int request, String fromLoc) {
        if (smartCallInfo != null) {
            Intent intent = new Intent(activity, PhoneShowDetailActivity.class);
            intent.putExtra("Key_loc", fromLoc);  //入口页面的Loc
            intent.putExtra(KEY_SMARTCALL_INFO, smartCallInfo);
            intent.putExtra(KEY_FROM, FROM_HISTORY);
            activity.startActivityForResult(intent, request);
        } else {
            throw new IllegalArgumentException("null == smartCallInfo");
        }
    }

    /**
     * 入口3：从已同步的来电秀明细页面 进去
     *
     * @param smartCallInfo 智能下发的详情参数
     */
    public static void startActivityForResultFromDIY(
            Activity activity, SmartCallBaseInfo smartCallInfo, int request, String fromLoc) {
        if (smartCallInfo != null) {
            Intent intent = new Intent(activity, PhoneShowDetailActivity.class);
            intent.putExtra("Key_loc", fromLoc);  //入口页面的Loc
            intent.putExtra(KEY_SMARTCALL_INFO, smartCallInfo);
            intent.putExtra(KEY_FROM, FROM_DIY_SYNC);
            activity.startActivityForResult(intent, request);
        } else {
            throw new IllegalArgumentException("null == smartCallInfo");
        }
    }

    /**
     * 入口4： 从DIY页面进来
     *
     * @param localNetShow 需要制作的秀信息，本地的，主要是显示一些缓存图片或者视频
     * @param request      请求类型
     */
    public static void startActivity(Activity activity, NetShowBean localNetShow, int request,
                                     String fromLoc) {
        if (localNetShow == null || StringUtils.isEmpty(localNetShow.uuid)) {
            throw new IllegalArgumentException("null == bean || StringUtil.isEmptyOrWhiteBlack(bean.uuid)");
        } else {
            Intent intent = new Intent(activity, PhoneShowDetailActivity.class);
            intent.putExtra("Key_loc", fromLoc);  //入口页面的Loc
            intent.putExtra(KEY_DIY_INFO, localNetShow);
            intent.putExtra(KEY_FROM, FROM_DIY);
            activity.startActivityForResult(intent, request);
        }
    }

    /**
     * Defaults to true, so the cloud-sync explanation is shown on the first sync tap. The caller
     * writes false before showing the dialog, so it appears only once even if it is dismissed.
     */
    private boolean needTipUpload() {
        SharedPreferences pref = getSharedPreferences("upload.need.tip", MODE_PRIVATE);
        return pref.getBoolean("need.tip", true);
    }

    private void setNeedTipUpload(boolean needTip) {
        SharedPreferences pref = getSharedPreferences("upload.need.tip", MODE_PRIVATE);
        pref.edit().putBoolean("need.tip", needTip).apply();
    }

    /**
     * Dispatches taps on the header buttons, the retry view and the help button. The guide
     * overlay's root also routes here; it matches no branch, so its taps are simply consumed and
     * do not reach the views underneath.
     */
    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            finish();
        } else if (view == failedView) {
            // Retry repeats the same detail query with the same smartCallInfo and shows the
            // spinner until the callback switches the layout.
            detailPresenter.request(this, smartCallInfo);
            switchLayout(LAYOUT_TYPE_LOADING);
        } else if (view == delView) {
            if (from == FROM_DIY) {
                deleteFromDIY();
            } else if (from == FROM_HISTORY) {
                removeBuyHistory();
            } else if (from == FROM_DIY_SYNC) {
                deleteFromDIYSync();
            }
            analyse("25");
        } else if (view == syncView) {
            analyse("26");
            // Sync works only for a DIY show without a scid, while the service is connected and
            // the button is in its normal state.
            final String scid = localNetShow == null ? null : localNetShow .scid;
            if (localNetShow != null && StringUtils.isEmpty(scid)) {
                if (uploadService != null) {
                    if (SYNCTAG_NORMAL.equals(syncView.getTag())) {
                        if (needTipUpload()) {
                            setNeedTipUpload(false);
                            TwoSelectionDialog.showRightClickDialog(this, "同步云端后，您可以在任何设备登录查看", new TwoSelectionDialog.IOnSelectListener() {
                                @Override
                                public void onSelected(TwoSelectionDialog dialog) {
                                    try {
                                        // Result 0 counts as a new upload task and is logged.
                                        // Result -1 shows an upload failure. Any other result
                                        // refreshes the button from the service's status for this
                                        // uuid. Exceptions from the remote calls are swallowed.
                                        int result = PSWUploadService.addUploadItem(uploadService, localNetShow);
                                        if (result == 0) {
                                            ThemeExt ext = null;
                                            if (smartCallInfo != null) {
                                                ext = new ThemeExt();
                                                ext .fromId = smartCallInfo.id;
                                                ext .fromNm = smartCallInfo.name;
                                            }
                                            AnalyseEventPlatformManager.logEvent(PhoneShowDetailActivity.this, mLoc, null, mLocN, null, null, "5", "59", 0, ext);
                                        }
                                        Log.d("LOOP", "增加上传任务返回码: " + result + ", 错误描述: " + PSWUploadService.parseError(result));
                                        if (result == -1) {
                                            Toast.makeText(PhoneShowDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            int status = uploadService.getTaskStatus(localNetShow .uuid);
                                            updateUploadStatus(null, status);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            try {
                                int result = PSWUploadService.addUploadItem(uploadService, localNetShow);
                                if (result == 0) {
                                    AnalyseEventPlatformManager.logEvent(PhoneShowDetailActivity.this, mLoc, null, mLocN, null, null, "5", "59", 0, null);
                                }
                                Log.d("LOOP", "增加上传任务返回码: " + result + ", 错误描述: " + PSWUploadService.parseError(result));
                                if (result == -1) {
                                    Toast.makeText(PhoneShowDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    int status = uploadService.getTaskStatus(localNetShow .uuid);
                                    updateUploadStatus(null, status);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } else if (view == helpBtn) {
            // The help button opens the guide on demand; initViewStub either inflates it or
            // re-shows it at its first page.
            initViewStub();
            AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, null, "5", "103", 0, null);
        }
    }

    /**
     * 我的 -> DIY来电秀进来，删除本地秀，需要处理本地秀清除逻辑和删除UI逻辑
     * 判断删除的秀是否是正在用的或已同步的，给出对应提示
     */
    private void deleteFromDIY() {
        if (localNetShow != null) {
            String showMsg = null;
            NetShowBean curUserNetShow = UserManager.getInstance(this).getLocalShow();
            if (curUserNetShow != null && curUserNetShow.uuid != null && TextUtils.equals(curUserNetShow.uuid, localNetShow .uuid)) {
                showMsg = "您正在使用该秀，确认删除将不会再显示，且在此列表中消失。";
            } else {
                if (StringUtils.isNotEmpty(localNetShow .scid)) {
                    showMsg = "该秀已同步，确认删除云端也会消失，可要想好哦~";
                } else {
                    showMsg = "确认删除，该秀将会在地球上消失。";
                }
            }
            TwoSelectionDialog.showRightClickDialog(this, showMsg, "还是留着吧", "删！", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                @Override
                public void onClickMessage(TwoSelectionDialog dialog) {
                }

                @Override
                public void onClickLeft(TwoSelectionDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                    analyse("83");
                }

                @Override
                public void onClickRight(TwoSelectionDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                    analyse("82");
                    if (localNetShow != null) {
                        try {
                            if (StringUtils.isEmpty(localNetShow .scid)) {
                                if (uploadService != null) {
                                    int result = uploadService.removeUploadTaskById(localNetShow .uuid);
                                    if (result == -3) {
                                        analyse("88");
                                        Toast.makeText(PhoneShowDetailActivity.this, "正在向云端同步,不能删除", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // fileName may hold several paths; splitFileName1 splits them, and each
                        // path is passed to FileUtils2.deleteFile.
                        List<String> list = NetShowBean.splitFileName1(localNetShow .fileName);
                        if (ArrayUtil.isNotEmpty(list)) {
                            for (String fileName : list) {
                                FileUtils2.deleteFile(fileName);
                            }
                        }
                        if (!StringUtils.isEmpty(localNetShow .scid)) {
                            doRemoveRecord(2, localNetShow .scid);
                            return;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(KEY_USER_OPT, USER_OPT_DEL);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onDismiss(TwoSelectionDialog dialog) {

                }
            });
        }
    }

    /**
     * Same confirmation flow as deleteFromDIY, but the show is matched by its cloud id against the
     * current local show's scid, and there are no local files or upload tasks to handle. A missing
     * id finishes with USER_OPT_DEL and makes no remote call.
     */
    private void deleteFromDIYSync() {
        if (smartCallInfo != null) {
            String showMsg = null;
            NetShowBean curUserNetShow = UserManager.getInstance(this).getLocalShow();
            if (curUserNetShow != null && curUserNetShow.scid != null && TextUtils.equals(curUserNetShow.scid, smartCallInfo.id)) {
                showMsg = "您正在使用该秀，确认删除将不会再显示，且在此列表中消失。";
            } else {
                showMsg = "该秀已同步，确认删除云端也会消失，可要想好哦~";
            }
            TwoSelectionDialog.showRightClickDialog(this, showMsg, "还是留着吧", "删！", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                @Override
                public void onClickMessage(TwoSelectionDialog dialog) {
                }

                @Override
                public void onClickLeft(TwoSelectionDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                    analyse("83");
                }

                @Override
                public void onClickRight(TwoSelectionDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                    analyse("82");
                    dialog.dismissAllowingStateLoss();
                    if (smartCallInfo != null && !StringUtils.isEmpty(smartCallInfo.id)) {
                        doRemoveRecord(2, smartCallInfo.id);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_USER_OPT, USER_OPT_DEL);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onDismiss(TwoSelectionDialog dialog) {
                }
            });
        }
    }

    /**
     * Deletes the purchase record with doRemoveRecord type 1. When the user's current network show
     * has this id, a second confirmation is asked first, and declining it logs a separate event.
     */
    private void removeBuyHistory() {
        TwoSelectionDialog.showRightClickDialog(this, "您已购买该秀，删除后再次使用可能需要再次购买。", "还是留着吧", "任性，删！", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
            @Override
            public void onClickMessage(TwoSelectionDialog dialog) {
            }

            @Override
            public void onClickLeft(TwoSelectionDialog dialog) {
                dialog.dismissAllowingStateLoss();
                analyse("83");
            }

            @Override
            public void onClickRight(TwoSelectionDialog dialog) {
                dialog.dismissAllowingStateLoss();
                analyse("82");
                NetShowBean curUserNetShow = UserManager.getInstance(PhoneShowDetailActivity.this).getCurUserNetShow();
                if (curUserNetShow != null && curUserNetShow.scid != null && curUserNetShow.scid.equals(smartCallInfo.id)) {
                    TwoSelectionDialog.showRightClickDialog(PhoneShowDetailActivity.this, "您正在使用该秀，确认删除将不会再显示，且在此列表中消失。", "还是留着吧", "删!", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                        @Override
                        public void onClickMessage(TwoSelectionDialog dialog) {
                        }

                        @Override
                        public void onClickLeft(TwoSelectionDialog dialog) {
                            dialog.dismissAllowingStateLoss();
                            analyse("85");
                        }

                        @Override
                        public void onDismiss(TwoSelectionDialog dialog) {
                        }

                        @Override
                        public void onClickRight(TwoSelectionDialog dialog) {
                            dialog.dismissAllowingStateLoss();
                            doRemoveRecord(1, smartCallInfo.id);
                            analyse("84");
                        }
                    });
                } else {
                    doRemoveRecord(1, smartCallInfo.id);
                }
            }

            @Override
            public void onDismiss(TwoSelectionDialog dialog) {
            }
        });
    }

    /**
     * Created on the first delete and reused. The progress dialog's cancel calls cancel() on it.
     */
    private RemoveWorkPresenter removeWorkPresenter;

    /**
     * Type 1 removes a purchase record; any other type removes a DIY record. A cancellable
     * progress dialog covers the request. On success the screen finishes with RESULT_OK and
     * USER_OPT_DEL. On failure the server message is shown, or a generic text when the message is
     * empty.
     */
    private void doRemoveRecord(final int type, final String scid) {
        if (removeWorkPresenter == null) {
            removeWorkPresenter = new RemoveWorkPresenter();
        }
        RemoveWorkPresenter.IOnRemoveWorkListener listener = new RemoveWorkPresenter.IOnRemoveWorkListener() {
            @Override
            public void onRemoveStart(RemoveWorkPresenter holder, int action) {
                showProgressDialog(false, new ProgressDialogFragment.OnDialogCanceledListener() {
                    @Override
                    public void onDialogCanceled(ProgressDialogFragment fragment) {
                        if (removeWorkPresenter != null) {
                            removeWorkPresenter.cancel();
                        }
                    }
                });
            }

            @Override
            public void onRemoveResult(RemoveWorkPresenter holder, int action, boolean ok, String message) {
                PhoneShowDetailActivity.this.dismissProgressDialog();
                if (ok) {
                    analyse("86");
                    Toast.makeText(PhoneShowDetailActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra(KEY_USER_OPT, USER_OPT_DEL);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    analyse("87");
                    if (StringUtils.isEmpty(message)) {
                        Toast.makeText(PhoneShowDetailActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PhoneShowDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        if (type == 1) //删除购买
        {
            removeWorkPresenter.removeBuyRecord(this, scid, listener);
        } else { //删除DIY
            removeWorkPresenter.removeDiyRecord(this, scid, listener);
        }
    }

    /**
     * 获取费用提示
     */
    private String getFeeTip() {
        String fee = null;
        if (from != FROM_DIY_SYNC && from != FROM_DIY) {
            if (ConfigDao.getInstance().init(this).isFreeVersion()) {
                fee = "体验版本限时免费";
            } else if (detailResult != null && detailResult.data != null) {
                fee = detailResult.data.price;
            }
        }
        return fee;
    }

    /**
     * False in the free version or when no detail is loaded. Otherwise it is true only when ispay
     * is exactly "0".
     */
    private boolean needUpdate() {
        if (ConfigDao.getInstance().init(this).isFreeVersion()) {
            return false;
        }
        if (detailResult != null && detailResult.data != null) {
            return "0".equals(detailResult.data.ispay);
        }
        return false;
    }

    /**
     * Puts the slider back to its locked position before anything else, so it can be used again
     * even when this attempt is rejected. Network entries whose channel list excludes this build
     * stop here. The local flag picks the local-show path; otherwise a DIY show must have a scid
     * before it can become a network show.
     */
    @Override
    public void onSetUnLocked(SlideUnlockView2 holder, boolean local) {
        //返回锁位置
        slideUnlockView.state = 1;
        slideUnlockView.textAlpha = 255;
        slideUnlockView.animating = false;
        slideUnlockView.currentX = slideUnlockView.downX;
        slideUnlockView.postInvalidate();
        if ((from == FROM_HOMEPAGE || from == FROM_HISTORY) && !containsChannel()) {
            Toast.makeText(this, "该资源暂时无法设置，试试其他的吧!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (local) {
            onSelectLocalShowImpl();
            analyse("9");
        } else {
            if (from == FROM_DIY && StringUtils.isEmpty(localNetShow.scid)) {
                Toast.makeText(this, "上传之后才能够制作网络秀哦~", Toast.LENGTH_SHORT).show();
            } else {
                if (setNetShowPresenter == null) {
                    // The presenter is created once. Its flag is true for both DIY entries, and
                    // its location is the page loc at the time of creation.
                    setNetShowPresenter = new SetNetShowPresenter(mLoc, (from == FROM_DIY_SYNC || from == FROM_DIY));
                }
                if (from == FROM_DIY) {
                    setNetShowPresenter.setNetShow(this, localNetShow, false, this);
                } else {
                    // Non-DIY entries pass detailResult.data, so this needs the detail to have
                    // loaded.
                    setNetShowPresenter.setNetShow(this, detailResult.data, this);
                }
                analyse("7");
            }
        }
    }

    /**
     * On WiFi the download starts at once. On any other network a second dialog asks before using
     * mobile data. Both paths take the URL from ConfigDao.
     */
    private void showUpdateDialog() {
        TwoSelectionDialog.showRightClickDialog(this, "您需要升级到最新版本,才能购买这个电话秀哦", "取消", "立即升级", new TwoSelectionDialog.IOnSelectListener() {
            @Override
            public void onSelected(TwoSelectionDialog dialog) {
                String networkType = NetworkUtils.getActiveNetworkName(PhoneShowDetailActivity.this);
                if (NetworkUtils.isWifiType(networkType)) {
                    String url = ConfigDao.getInstance().getAppDownloadUrl();
                    UpgradeManager.getInstance(PhoneShowDetailActivity.this).startDownload(url);
                } else {
                    TwoSelectionDialog.showRightClickDialog(PhoneShowDetailActivity.this, "确定使用流量升级？", "取消", "确定升级", new TwoSelectionDialog.IOnSelectListener() {
                        @Override
                        public void onSelected(TwoSelectionDialog dialog) {
                            String url = ConfigDao.getInstance().getAppDownloadUrl();
                            UpgradeManager.getInstance(PhoneShowDetailActivity.this).startDownload(url);
                        }
                    });
                }
            }
        });
    }

    /**
     * 是否有可用的铃声
     */
    private boolean hasRing() {
        boolean ok = true;
        if (from == FROM_HISTORY || from == FROM_HOMEPAGE||from == FROM_DIY_SYNC) {
            if (detailResult.data == null || TextUtils.isEmpty(detailResult.data.ringurl)) {
                ok = false;
            }
        } else {
            if (localNetShow == null || (StringUtils.isEmpty(localNetShow .ringPath) && StringUtils.isEmpty(localNetShow .ringurl)) || !(StringUtils.isNotEmpty(localNetShow .ringurl) || (StringUtils.isNotEmpty(localNetShow .ringPath) && new File(localNetShow .ringPath).exists()))) {
                ok = false;
            }
        }
        return ok;
    }

    private void onSelectLocalShowImpl() {
        boolean hasRing = hasRing();
        boolean needRingSet = hasRing;
        // The ring is set only when one exists and the checkbox is ticked, so a hidden or
        // invisible ring row can never turn it on.
        boolean openRing = needRingSet && ringCheckBox.isChecked() ? true : false;
        if (setLocalShowPresenter == null) {
            CacheDirManager.getInstance();
            String downloadDir = CacheDirManager.getDownloadDir();
            String refPgId = this.mLoc;
            // Created once with the shared download directory, this activity as listener, and the
            // current page loc as the referring page. The flag is true for both DIY entries.
            setLocalShowPresenter = new SetLocalShowPresenter(downloadDir, this, null, refPgId, (from == FROM_DIY_SYNC || from == FROM_DIY));
        }
        if (from == FROM_HISTORY || from == FROM_HOMEPAGE||from == FROM_DIY_SYNC) {
            setLocalShowPresenter.setLocalShow(this, detailResult.data, openRing);
        } else {
            setLocalShowPresenter.setLocalShow(this, localNetShow, openRing);
        }
    }

    /**
     * Closes any earlier dialog and shows a cancellable progress dialog. Cancelling it destroys
     * the presenter that sent this callback.
     */
    @Override
    public void onSetNetShowStarted(final SetNetShowPresenter holder) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showProgressDialog(false, new ProgressDialogFragment.OnDialogCanceledListener() {
            @Override
            public void onDialogCanceled(ProgressDialogFragment fragment) {
                holder.onDestroy();
            }
        });
    }

    /**
     * Success means errorType 0 and a result that is either a request success or carries retcode
     * "4044" or "4035". Each of these marks the show as paid. Only a real request success
     * refreshes the fee text and logs "125". The share guide is shown once per install, with its
     * flag saved before showing; after that the share dialog opens directly.
     */
    @Override
    public void onSetNetShowResult(SetNetShowPresenter holder, BaseSmartCallResult baseSmartCallResult, int errorType) {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        if (errorType == 0 && baseSmartCallResult != null && (baseSmartCallResult.requestSuc() ||"4044".equalsIgnoreCase(baseSmartCallResult.retcode)||"4035".equals(baseSmartCallResult.retcode))) {
            if (detailResult != null && detailResult.data != null) {
                detailResult.data.ispay = "1";
            }
            if(baseSmartCallResult.requestSuc()) {
                initFeeTip();
                analyse("125");
            }
            analyse("8"); //统计制作网络秀
            if (CommonCache.HasDoNetShowShareGuide(this)) {
                showShareDialog(true);
            } else {
                CommonCache.saveHasDoNetShowShareGuide(this);
                NetShowShareGuideDialogFragment dialogFragment = new NetShowShareGuideDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_loc", mLoc);
                dialogFragment.setOnshareListener(new NetShowShareGuideDialogFragment.OnShareListener() {
                    @Override
                    public void onShare() {
                        showShareDialog(true);
                    }
                });
                dialogFragment.show(getFragmentManager()
                        .beginTransaction(), null);
            }
        } else {
            toast("设置失败");
        }
    }

    /**
     * Needs a cloud id to build the share URL. Network entries take the id and thumbnail from the
     * detail, and DIY takes localNetShow.scid, so an unsynced DIY show or a missing detail shows
     * nothing. pos is "3" for homepage and history, "6" for synced DIY and "5" for DIY.
     */
    private void showShareDialog(boolean isGuide) {
        String scid = null;
        String smartIconUrl = null;
        if (from == FROM_HOMEPAGE || from == FROM_HISTORY||from == FROM_DIY_SYNC) {
            if (detailResult != null && detailResult.data != null) {
                scid = detailResult.data.id;
                smartIconUrl = detailResult.data.thumbnail;
            }
        } else if (from == FROM_DIY) {
            if (localNetShow != null) {
                scid = localNetShow .scid;
            }
        }
        if (scid != null) {
            String url = ConfigDao.getInstance().init(this).getShareUrl(this, scid, UserManager.getInstance(this).getUsid());
            ShareWebDialog shareDialog = new ShareWebDialog(this, new ShareDialog.OnShareDialogListener() {
                @Override
                public void onShareSuccess(ShareDialog dialog, int platform) {
                    toast(getString(R.string.share_success));
                    dialog.hide();
                }

                @Override
                public void onShareFailed(ShareDialog dialog, int platform) {
                    toast(getString(R.string.share_failed));
                }

                @Override
                public void onShareCancel(ShareDialog dialog) {
                }
            }, url, getString(R.string.get_share_title), getString(R.string.get_share_info), smartIconUrl);
            String scId = null;
            String slfCrmMbrId = null;
            String pos = null;
            if (from == FROM_HOMEPAGE || from == FROM_HISTORY) {
                scId = detailResult.data.id;
                pos = "3";
            } else if (from == FROM_DIY_SYNC) {
                scId = detailResult.data.id;
                pos = "6";
            } else if (from == FROM_DIY) {
                pos = "5";
            }
            DetailShareExtend extend = new DetailShareExtend();
            shareDialog.setShareExtend(extend);
            StatInfo info = new StatInfo(mLoc, mLocId, mLocN, slfCrmMbrId, scId, pos, 0);
            shareDialog.setAnalyseParam(info);
            shareDialog.show();
        }
    }

    /**
     * Always replaces the current progress dialog, so at most one is tracked.
     * commitAllowingStateLoss lets the dialog be added even after the activity state has been
     * saved.
     */
    private void showProgressDialog(final boolean dialog, ProgressDialogFragment.OnDialogCanceledListener listener) {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment(this, listener, dialog);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(progressDialog, getClass().getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * Creates the download dialog only if none is showing, so repeated start callbacks reuse one
     * dialog. Cancelling it cancels the presenter's download.
     */
    @Override
    public void onDownloadStarted(final SetLocalShowPresenter holder, Object data) {
        if (percentDialog == null) {
            percentDialog = new CirclePercentDialog(this, new CirclePercentDialog.CirclePercentDialogListener() {
                @Override
                public void onCirclePercentDialogCanceled(CirclePercentDialog dialog) {
                    holder.cancel();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onCirclePercentDialogDismiss(CirclePercentDialog dialog) {
                    percentDialog = null;
                }
            });
            percentDialog.setCircleBitmap(createHaiBao());
            percentDialog.setTextPrefix("正在下载 ");
            percentDialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onDownloadProgress(SetLocalShowPresenter holder, Object data, int percent) {
        if (percentDialog != null) {
            percentDialog.setPercent(percent);
        }
    }

    /**
     * Swaps the download dialog for a non-cancellable progress dialog while the show is being set.
     * The message field is set first; the visible view is updated only if it already exists and is
     * visible.
     */
    @Override
    public void onDownloadSuccess(SetLocalShowPresenter holder, Object data) {
        //数据下载完成
        if (percentDialog != null) {
            percentDialog.setPercent(100);
            percentDialog.dismissAllowingStateLoss();
            percentDialog = null;
        }
        showProgressDialog(true, null);
        progressDialog.message = "正在设置来电秀";
        if (progressDialog.messageView != null && progressDialog.messageView.getVisibility() == View.VISIBLE) {
            progressDialog.messageView.setText(progressDialog.message);
        }
    }

    /**
     * On success, the first time shows the permission guide instead of the success toast, with its
     * flag saved first; later successes show the toast, log whether the show was local, and open
     * the share dialog. noNet reports a download failure, and any other failure reports a setting
     * failure.
     */
    @Override
    public void onSetLocalShowResult(SetLocalShowPresenter holder, Object obj, boolean noNet, boolean ok, boolean local) {
        dismissProgressDialog();
        if (ok) {
            if (CommonCache.HasDoPermissionGuide(this)) {
                toast("设置成功");
                if (local)
                    analyse("76");
                else
                    analyse("77");
                showShareDialog(false);
            } else {
                CommonCache.saveHasDoPermissionGuide(this);
                LocShowPermissionGuideDialogFragment guideDialogFragment = new LocShowPermissionGuideDialogFragment();
                guideDialogFragment.setOnshareListener(new LocShowPermissionGuideDialogFragment.OnShareListener() {
                    @Override
                    public void onShare() {
                        showShareDialog(true);
                    }

                    @Override
                    public void showDialog() {
                        TwoSelectionDialog.showSingleSelDialog(
                                PhoneShowDetailActivity.this,
                                "木有开启所有权限，电话秀显示可能会有问题，你可以在“我的-电话秀不显示”内查看所需权限并开启。", "知道了", null);
                    }
                });
                guideDialogFragment.setAnalyInfo(mLoc, mLocN);
                guideDialogFragment.setmPermissionInfo(PermissionTools.getPermissionOpenByPhoneType(), PermissionTools.getPhonePermissionInfo());
                guideDialogFragment.show(getFragmentManager()
                        .beginTransaction(), null);
            }
        } else if (noNet) {
            toast("下载失败");
            if (percentDialog != null) {
                percentDialog.dismissAllowingStateLoss();
            }
        } else {
            toast("设置失败");
            if (percentDialog != null) {
                percentDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onGetOrderInfo(SetLocalShowPresenter holder, MVOrderInfo mvOrderInfo) {

    }

    /**
     * Marks the detail as paid and redraws the fee so the purchased label replaces the price. It
     * dereferences detailResult.data.
     */
    @Override
    public void onPaySuccess(SetLocalShowPresenter holder, MVOrderInfo mvOrderInfo) {
        detailResult.data.ispay = "1";
        initFeeTip();
        analyse("124");
    }

    /**
     * 判断资源必须包含上包的渠道
     */
    private boolean containsChannel() {
        boolean ret = true;
        if (detailResult != null && detailResult.data != null) {
            String sChannel = detailResult.data.channels;
            if (!(TextUtils.isEmpty(sChannel) || "0".equals(sChannel.trim()) || "0|".equals(sChannel.trim()))) {
                String tChannel = SmartCallReqParamsUtils.getChannel();
                if (!TextUtils.isEmpty(tChannel)) {
                    String[] tempList = sChannel.split("\\|");
                    if (!ArrayUtil.isEmpty(tempList)) {
                        ret = false;
                        for (String channel : tempList) {
                            if ("0".equals(tChannel) || tChannel.equalsIgnoreCase(channel)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public Ext getExt() {
        ThemeExt ext = null;
        if (StringUtils.isNotEmpty(fromId)) {
            ext = new ThemeExt();
            ext .fromId = fromId;
            ext .fromNm = fromNm;
            if (detailResult != null && detailResult.data != null) {
                ext.type = detailResult.data.ptype;
                ext .fee = detailResult.data.price;
            }
        }
        return ext;
    }

    /**
     * Network entries log no resource id until detailResult has loaded. DIY logs no resource id.
     */
    private void analyse(String loc) {
        String resId = null;
        String resType = null;
        if (from == FROM_HISTORY || from == FROM_HOMEPAGE) {
            resId = detailResult != null && detailResult.data != null ? detailResult.data.id : null;
            resType = "3";
        }else if (from == FROM_DIY_SYNC) {
            resId = detailResult != null && detailResult.data != null ? detailResult.data.id : null;
            resType = "6";
        } else if (from == FROM_DIY) {
            resType = "5";
        }
        // Every event also carries mLocId and the ThemeExt from getExt.
        AnalyseEventPlatformManager.logEvent(this, mLoc, mLocId, mLocN, null, resId, resType, loc, 0, getExt());
    }

    /**
     * The first call inflates the guide, puts the tip box stubHigh + 10 px from the bottom, and
     * wires the buttons: next switches to the second page, and both answer buttons hide the
     * overlay. needInitViewStub is cleared first so the layout listener cannot inflate it again.
     * Later calls act only when the overlay is hidden, and reset it to the first page before
     * showing it.
     */
    private void initViewStub() {
        if (rootView == null) {
            needInitViewStub = false;
            mStub = (ViewStub) findViewById(R.id.mStub);
            rootView = (RelativeLayout) mStub.inflate();
            rootView.setOnClickListener(this);
            ideaTitle = (TextView) rootView.findViewById(R.id.ideaTitle);
            ideaContent = (TextView) rootView.findViewById(R.id.ideaContent);
            ideaTip = (TextView) rootView.findViewById(R.id.ideaTip);
            nextStep = (TextView) rootView.findViewById(R.id.nextStep);
            btnContainer = (LinearLayout) rootView.findViewById(R.id.btn_container);
            notClear = (TextView) rootView.findViewById(R.id.notClear);
            clear = (TextView) rootView.findViewById(R.id.clear);
            left = (ImageView) rootView.findViewById(R.id.left);
            switchTip = (ImageView) rootView.findViewById(R.id.switchTip);
            right = (ImageView) rootView.findViewById(R.id.right);
            tipContainer = (LinearLayout) rootView.findViewById(R.id.tipContainer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipContainer.getLayoutParams();
            layoutParams.bottomMargin = stubHigh + 10;
            tipContainer.setLayoutParams(layoutParams);

            nextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextStep.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.VISIBLE);
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.INVISIBLE);
                    switchTip.setImageResource(R.drawable.psres_left_font);
                    ideaTitle.setText("来电秀是啥？");
                    ideaContent.setText("通话时，来电秀是展现在自己屏幕上的半屏视频秀。\n让无聊的系统通话界面动感起来！");
                    ideaTip.setText("PS：如果遮挡接听按键，视频可以上下滑动哦！");
                }
            });
            notClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.setVisibility(View.GONE);
                    new CustomTipDialog(PhoneShowDetailActivity.this, "还不清楚？", "可以到“我的-帮助和反馈”\n中查看详细介绍。", "我知道了", null).show();
                }
            });
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.setVisibility(View.GONE);
                }
            });

        } else {
            if (rootView.getVisibility() == View.GONE) {
                rootView.setVisibility(View.VISIBLE);
                nextStep.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                left.setVisibility(View.INVISIBLE);
                right.setVisibility(View.VISIBLE);
                switchTip.setImageResource(R.drawable.psres_right_font);
                ideaTitle.setText("去电秀是啥？");
                ideaContent.setText("你设置的去电秀在通话时会显示在对方的手机屏幕上。\n这是你彰显个性的最佳方式！");
                ideaTip.setText("PS：对方也要安装嗨宝来电哦~");
            }
        }


    }

    /**
     * Runs each time playback starts. On the first visit it arms the layout listener and saves
     * "first" as false at once, so the guide is armed at most once across launches.
     */
    private void canShowViewStub() {
        if (isFirstIn()) {
            needInitViewStub = true;//设为true，还需要onGlobalLayout说了算
            updateIsFirst();
        }
    }

    /**
     * Reads the "first" flag from the "guide" preferences. It defaults to true until updateIsFirst
     * writes false.
     */
    private boolean isFirstIn() {
        SharedPreferences preferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        boolean first = preferences.getBoolean("first", true);
        return first;
    }

    private void updateIsFirst() {
        SharedPreferences preferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        preferences.edit().putBoolean("first", false).apply();
    }

    /**
     * Name of the preferences file that holds the first-visit guide flag.
     */
    public static final String SP_NAME = "guide";
}
