/*
 * Builds a call show from photos picked in SelectPhotosFragment, a theme name and optional music,
 * then saves it, sets it as the local show (alone or with a ringtone), or uploads it and sets it
 * as a network show. Each save button validates the current show and the name, records the chosen
 * mode in SAVA_OR_SET_SHOW and calls savaCreatedshowToLoc, which copies the images on a
 * TaskExecutor thread and posts the copied list to mHandler. The handler rebuilds the bean, stores
 * it through DiyManager and then branches on the mode. In mode 4 it starts UploadPresenter, and
 * upload broadcasts reach MyReceiver, which on finish hands the bean to SavaPicLogic.
 * onRequestResponse and onSetNetShowResult then drive the percent, retry and share dialogs. The
 * upload service binding and the receiver are set up in onInitViews and released in onDestroy.
 */
package com.iflytek.phoneshow.diy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.EditTextLengthFilter;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.MyProgressDialog;
import com.iflytek.phoneshow.HomeTabActivity;
import com.iflytek.phoneshow.PhoneShowMusicBaseActivity;
import com.iflytek.phoneshow.activity.album.SelectPhotoActivity;
import com.iflytek.phoneshow.activity.album.PhotoComponent;
import com.iflytek.phoneshow.activity.album.SelectPhotoManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.detail.SetNetShowPresenter;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.CustomAskDialog;
import com.iflytek.phoneshow.dialog.MultiTextSelDialog;
import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phoneshow.dialog.ShareWebDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.diy.fragment.SelectPhotosFragment;
import com.iflytek.phoneshow.helper.ThemeShowHelper;
import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.module.upload.NetShowUploadItem;
import com.iflytek.phoneshow.module.upload.PSWUploadService;
import com.iflytek.phoneshow.module.user.MSmartcallResult;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.music.SelectMusicActivity;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.player.helper.PSPlayerHelper;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.phoneshow.player.helper.view.PhoneShowPlayButton;
import com.iflytek.phoneshow.service.IPhoneShowWorkUploadService;
import com.iflytek.phoneshow.task.resmovetask.CopyResTask;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phoneshow.upload.PSUploadService;
import com.iflytek.phoneshow.upload.PicUploadItem;
import com.iflytek.phoneshow.upload.PicUploadMgr;
import com.iflytek.phoneshow.utils.NetTipUtils;
import com.iflytek.phoneshow.utils.SelectedCropPhotoMgr;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phresanduser.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.views.CirclePercentDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneShowDiyPicActivity extends PhoneShowMusicBaseActivity implements View.OnClickListener, HttpRequestListener, SetNetShowPresenter.OnSetNetShowListener, CustomAskDialog.OnAskDlgListener, DialogLoginLogic.OnLoginListener, DiyPicView, CirclePercentDialog.CirclePercentDialogListener {
    /**
     * Mode of the current action: 1 comes from savaRsult, 2 is image-only local show, 3 is
     * ringtone plus local show, 4 is network show. mHandler, onCopyFailed and onLoginSuc branch on
     * it. Because the field is static, its value outlives one instance of the activity and is
     * shared by all of them.
     */
    private static int SAVA_OR_SET_SHOW = 1;//1为保存,2设置本地秀,3设置本地铃声与秀，4设置网络秀

    /**
     * Holds whichever TwoSelectionDialog was opened last, either the cancel confirmation or the
     * retry prompt; showPercentSuccess closes it if it is still showing.
     */
    private TwoSelectionDialog cancelDialog;
    private SetNetShowPresenter setNetShowPresenter;
    private CustomAskDialog reDownLoadRingDialog;
    private Activity mContext;
    private SelectPhotosFragment mPhotosFragment;
    private TextView titleView, ringName;
    private View backBtn, saveLocShow;
    private View saveNetShow;
    private View changeRingBtn;
    private View savaTheme;
    private View remindTextView;
    private SetRingtonLogic setRingtonLogic;
    private EditText editThemeName;
    /**
     * Last item passed to onDownloadComplete; setLocRingAndShow(null) reads its file path.
     */
    private PSDownloadItem downloadRingItem;
    /**
     * Current show, re-read from the fragment on every save click and then mutated along the flow:
     * name, ringurl, ringPath, ringNo, scid and url are written into it, and mHandler replaces it
     * with the result of ThemeShowHelper.createLocalShow.
     */
    private NetShowBean bean;
    private JustSavaPresenter savaLocPresenter;
    private DownLoadMusicPresenter downLoadMusicPresenter;
    private MultiTextSelDialog setLocalShowDialog = null;
    private SavaPicLogic savaLogic;
    private FrameLayout showView;
    private CustomAskDialog askUploadDialog;
    private UploadPresenter uploadPresenter;
    /**
     * Written by setLocalShow calls in the dialog and in mHandler; the handler's call happens
     * last, so its result decides the toast for modes 2 and 3.
     */
    private boolean setLocShowSuccess;//仅设置图片是否设置成功
    /**
     * Set by the ringtone callbacks or directly when no file is available; read in mode 3 by
     * mHandler and onCopyFailed to choose the message.
     */
    private boolean setLOcRingSuccess;//设置铃声是否成功
    private PhoneShowPlayButton playButton;
    private Runnable mRunnable;
    /**
     * Single reusable upload item; fillUploadData overwrites its fields on each call, so a field
     * it leaves unset keeps the value from an earlier upload.
     */
    private final PicUploadItem mPicUploadItem = new PicUploadItem();
    private CustomAskDialog askExistDialog;

    /**
     * Launches the activity with no extras; all state is built inside it.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhoneShowDiyPicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getCurLoc() {
        mLocN = "\u521b\u4f5c";
        return "1004";
    }

    @Override
    protected int onGetLayoutId() {
        // mContext is assigned here, before any view exists, so the dialogs, listeners and
        // UIRunnable that use it can rely on it being set.
        mContext = this;
        return R.layout.phoneshow_activity_diy_pic;
    }

    @Override
    protected void findViewById() {
        // A new fragment is created on every call and replaces whatever occupies R.id.showView,
        // keyed by the class's simple name.
        mPhotosFragment = new SelectPhotosFragment();
        Bundle args = new Bundle();
        args.putString("Key_loc", mLoc);
        args.putString("Key_locnm", mLocN);
        mPhotosFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved, at the price of the change possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.showView, mPhotosFragment, SelectPhotosFragment.class.getSimpleName()).commitAllowingStateLoss();
        backBtn = findViewById(R.id.back_btn);
        savaTheme = findViewById(R.id.save_theme);
        ringName = (TextView) findViewById(R.id.music_name);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("\u521b\u4f5c");
        saveLocShow = findViewById(R.id.save_loc_show);
        saveNetShow = findViewById(R.id.save_net_show);
        editThemeName = (EditText) findViewById(R.id.psres_edit_theme_name);
        remindTextView = findViewById(R.id.remind_name);
        changeRingBtn = findViewById(R.id.psres_change);
        playButton = (PhoneShowPlayButton) findViewById(R.id.music_btn);
    }

    @Override
    protected void onInitViews() {
        initEditText();
        savaTheme.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        saveLocShow.setOnClickListener(this);
        changeRingBtn.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveNetShow.setOnClickListener(this);
        // Binding is asynchronous: uploadService stays null until onServiceConnected runs, which
        // is why addToUploadList and MyReceiver check it before use.
        bindService();
        registerUploadReceiver();
    }

    /**
     * Non-null means a binding was requested; onDestroy uses it to decide whether to unbind.
     */
    private ServiceConnection serviceConnection;//和服务的链接
    private IPhoneShowWorkUploadService uploadService;

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            // Unbinds through the application context, the same context bindService used;
            // unbinding through a different context would not match the connection.
            PhoneShowAPIImpl.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (serviceConnection != null) {
            setNetShowPresenter.onDestroy();
        }
        if (savaLocPresenter != null) {
            savaLocPresenter.onDestroy();
        }
        if (uploadPresenter != null) {
            uploadPresenter.onDestroy();
        }
        if (setNetShowPresenter != null) {
            setNetShowPresenter.onDestroy();
        }
        if (mPhotosFragment != null) {
            mPhotosFragment.onDestroy();
            mPhotosFragment = null;
        }
        // Clears the crop history kept by SelectPhotoManager so the next editing session starts
        // empty.
        SelectPhotoManager.clearCropHistory();
        unRegisterUploadReceiver();
        super.onDestroy();
    }

    @Override
    protected void onStreamPlayComplete() {
        PSPlayerHelper.getInstance().onStreamPlayComplete();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The player is shared through HomeTabActivity, so leaving this screen pauses playback
        // started here and resets the button to its play state.
        PSPlayerService player = HomeTabActivity.getInstance().getPlayer();
        if (player != null)
            player.pause();
        playButton.setPlayStatusIcon(R.drawable.psres_music_btn_play);
        playButton.setPauseBgImg(R.drawable.psres_music_btn_stop);
    }

    @Override
    public void onClick(View v) {
        if (v == savaTheme) {//保存
            if (mPhotosFragment != null) {
                bean = mPhotosFragment.getCurShow();
                if (bean == null) {
                    ToastMaker.showShortToast(R.string.no_diy_please_retry);
                } else {
                    if (StringUtils.isNotEmpty(editThemeName.getText())) {
                        // Validation passes only when a show exists and the name is non-empty;
                        // setEditTextError just shows the reminder, and the watcher in
                        // initEditText hides it again on the next edit.
                        JustSavaShow();
                    } else {
                        setEditTextError();
                    }
                }
            }
        } else if (v == saveLocShow) {//设置本地秀
            if (mPhotosFragment != null) {
                bean = mPhotosFragment.getCurShow();
                if (bean == null) {
                    ToastMaker.showShortToast(R.string.no_diy_please_retry);
                } else {
                    if (StringUtils.isNotEmpty(editThemeName.getText())) {
                        // Logs an analytics event before offering the two local-show choices.
                        AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, "5", "54", 0, null);
                        showsetLocalShowDialog();
                    } else {
                        setEditTextError();
                    }
                }
            }
        } else if (v == saveNetShow) {
            if (mPhotosFragment != null) {
                bean = mPhotosFragment.getCurShow();
                if (bean == null) {
                    ToastMaker.showShortToast(R.string.no_diy_please_retry);
                } else {
                    if (StringUtils.isNotEmpty(editThemeName.getText())) {
                        // curNetShowId holds the uuid of the last show set successfully as a
                        // network show; clicking again on that same bean only toasts instead of
                        // uploading it twice.
                        if (StringUtils.isNotEmpty(bean.uuid) && bean.uuid.equalsIgnoreCase(curNetShowId)) {
                            toast("\u7f51\u7edc\u79c0\u8bbe\u7f6e\u6210\u529f");
                        } else {
                            // The mode is stored before the login check so that onLoginSuc, which
                            // resumes only mode 4, can continue with savaCreatedshowToLoc once
                            // login succeeds.
                            SAVA_OR_SET_SHOW = 4;
                            if (!UserManager.getInstance(this).isLogin()) {
                                showLoginDialog();
                            } else {
                                savaCreatedshowToLoc();
                            }
                        }
                    } else {
                        setEditTextError();
                    }
                }
            }
        } else if (v == backBtn) {
            //未设置提示
            if (mPhotosFragment != null && !mPhotosFragment.getHasDoneShow() && mPhotosFragment.getCurShow() != null) {
                // Asks for confirmation only when the fragment holds a show that has not been
                // stored yet; mHandler sets the done flag after saving, after which back finishes
                // directly.
                showEnsureExistDialog();
            } else {
                finish();
            }
        } else if (v == changeRingBtn) {
            AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, null, null, "47", 0, null);
            // The picked music comes back in onActivityResult under SELECT_MUSIC_OK and fills
            // ringInfo and the name label.
            SelectMusicActivity.startActivityForResult(this);
        } else if (v == playButton) {
            // ringInfo is set only by onActivityResult, so playback needs a piece of music picked
            // first.
            if (ringInfo != null) {
                PSPlayerHelper.getInstance().play(ringInfo, playButton);
            } else {
                toast("\u4f60\u8fd8\u6ca1\u6709\u9009\u62e9\u914d\u4e50\u54e6~");
            }
        }
    }

    @Override
    protected void onPlayerStarted() {
        super.onPlayerStarted();
        // The progress animation on the button runs for the track duration reported by the player.
        int duration = PSPlayerHelper.getPlayer().getDuration();
        playButton.startProAnim(duration);
    }

    @Override
    protected void onPlayerError(String msg) {
        // Updates run only while this activity is on top and not finishing, so an error from
        // playback started elsewhere does not touch this screen.
        boolean isValidContext = !isFinishing() && AppUtil.isTopActivity(this, this
                .getClass().getName());
        if (isValidContext && playButton != null) {
            super.onPlayerError(msg);
            playButton.setPlayStatusIcon(R.drawable.psres_music_btn_play);
            playButton.setPauseBgImg(R.drawable.psres_music_btn_stop);
        }
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (AppUtil.isTopActivity(this, getClass().getName()) && (playButton != null)) {
            playButton.setPlayStatusIcon(R.drawable.psres_music_btn_play);
            playButton.setPauseBgImg(R.drawable.psres_music_btn_stop);
        }
    }

    /**
     * Creates the presenter lazily and saves only when NetTipUtils.showNetWorkTips returns true.
     * savaRsult, from DiyPicView, is the entry point that sets mode 1 and starts the local copy.
     */
    private void JustSavaShow() {
        if (savaLocPresenter == null) {
            savaLocPresenter = new JustSavaPresenter(this, this, mLoc);
        }
        if (NetTipUtils.showNetWorkTips(this)) {
            AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, null, "5", "50", 0, null);
            savaLocPresenter.sava();
        }
    }

    private void showsetLocalShowDialog() {
        // Item 0 is ringtone plus image and item 1 is image only, matching the order passed to
        // setTexts below.
        setLocalShowDialog = new MultiTextSelDialog(mContext, 2, true, new MultiTextSelDialog.OnDialogItemSelectedListener() {
            @Override
            public void onDialogItemSelected(MultiTextSelDialog dialog, int position) {
                // A user who is not logged in is sent to login with mode 2 recorded; onLoginSuc
                // does not resume mode 2, so the choice has to be made again after login.
                if (!UserManager.getInstance(mContext).isLogin()) {
                    SAVA_OR_SET_SHOW = 2;
                    showLoginDialog();
                } else {
                    if (position == 0) {
                        if (downLoadMusicPresenter == null)
                            downLoadMusicPresenter = new DownLoadMusicPresenter(PhoneShowDiyPicActivity.this);
                        // Without picked music the ringtone option cannot proceed, so the music
                        // picker opens instead.
                        if (ringInfo == null) {
                            toast("\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u97f3\u4e50\u54e6\uff0c\u5feb\u53bb\u9009\u62e9\u5427\u3002");
                            AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, null, "47", 0, null);
                            SelectMusicActivity.startActivityForResult(mContext);
                        } else {
                            if (NetTipUtils.showNetWorkTips(mContext)) {
                                AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, null, "55", 0, null);
                                // A non-null path lets the ringtone be set right away. A null path
                                // ends the work here, and onDownloadComplete later resumes it with
                                // setLocRingAndShow(null).
                                String path = downLoadMusicPresenter.downLoadMusic(ringInfo);
                                if (path != null) {
                                    setLocRingAndShow(path);
                                }
                            }
                        }
                        // The dialog closes for option 0 whichever branch ran.
                        setLocalShowDialog.dismiss();
                    } else if (position == 1) {
                        // This result is replaced later: setLocShow sets mode 2 and copies the
                        // images, and mHandler calls setLocalShow again with the rebuilt bean.
                        setLocShowSuccess = UserManager.getInstance(mContext).setLocalShow(bean);
                        setLocShow();
                        setLocalShowDialog.dismiss();

                    }
                }
            }

            @Override
            public void onDismiss(MultiTextSelDialog dialog) {

            }

            @Override
            public void onClickCancel(MultiTextSelDialog dialog) {
                dialog.dismissAllowingStateLoss();
            }
        });
        setLocalShowDialog.setTexts("\u540c\u6b65\u8bbe\u7f6e\u94c3\u58f0\u548c\u56fe\u50cf", "\u4ec5\u8bbe\u7f6e\u56fe\u50cf\u4e3a\u672c\u5730\u79c0");
        setLocalShowDialog.show(getFragmentManager(), null);
    }

    private void setLocShow() {
        // Image-only local show: mode 2, an analytics event, then the shared copy step.
        SAVA_OR_SET_SHOW = 2;
        AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, null, "57", 0, null);
        savaCreatedshowToLoc();
    }

    private void setLocRingAndShow(String path) {
        // The AAC URL is used only when it is longer than two characters; for example "ab" has
        // length 2, so audiourl is used instead.
        if (ringInfo.aacurl != null && ringInfo.aacurl.length() > 2) {
            bean.ringurl = ringInfo.aacurl;
        } else {
            bean.ringurl = ringInfo.audiourl;
        }
        // Mode 3 is set before any branch, so every path below ends in savaCreatedshowToLoc under
        // mode 3, whatever happens to the ringtone.
        SAVA_OR_SET_SHOW = 3;
        if (setRingtonLogic == null) {
            setRingtonLogic = new SetRingtonLogic();
        }
        // A path passed in is used first. Otherwise the last completed download supplies the
        // file, and downloadRingItem is never cleared in this activity.
        if (path == null && downloadRingItem != null) {
            bean.ringPath = downloadRingItem.getFilePath();
            setRingtonLogic.setRingtone(ringInfo, new File(downloadRingItem.getFilePath()), this, new SetRingtonLogic.SetRingtoneListener() {
                @Override
                public void setRingSuccess() {
                    // Success and failure both continue to the copy step; only the flag differs,
                    // and mHandler reads it to choose the toast.
                    savaCreatedshowToLoc();
                    setLOcRingSuccess = true;
                }

                @Override
                public void setRingFailed() {
                    savaCreatedshowToLoc();
                    setLOcRingSuccess = false;
                }
            });
        } else {
            if (path != null) {
                bean.ringPath = path;
                setRingtonLogic.setRingtone(ringInfo, new File(path), mContext, new SetRingtonLogic.SetRingtoneListener() {
                    @Override
                    public void setRingSuccess() {
                        savaCreatedshowToLoc();
                        setLOcRingSuccess = true;
                    }

                    @Override
                    public void setRingFailed() {
                        savaCreatedshowToLoc();
                        setLOcRingSuccess = false;
                    }
                });
            } else {
                // With neither a path nor a downloaded item, the ringtone counts as failed while
                // the show is still saved.
                setLOcRingSuccess = false;
                savaCreatedshowToLoc();
            }
        }
    }

    private void showUploadDialog() {
        // The dialog is built once and reused; the listener is set again on each show, so
        // onClickOk and onClickCancel of this activity answer its buttons.
        if (askUploadDialog == null) {
            askUploadDialog = new CustomAskDialog(mContext, "", "\u662f\u5426\u4e0a\u4f20\u4e91\u7aef\uff0c\u8ba9\u4f5c\u54c1\u6c38\u4e45\u4fdd\u5b58\uff1f", true);
        }
        askUploadDialog.setListener(this);
        askUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        askUploadDialog.show();
    }

    @Override
    public void onClickCancel() {

    }

    @Override
    public void onClickOk() {
        if (!UserManager.getInstance(this).isLogin()) {
            showLoginDialog();
        } else {
            addToUploadList();
        }
    }

    /**
     * 加入上传队列
     */
    private void addToUploadList() {
        // Queues only a bean that has no scid yet, meaning it has not been stored on the server,
        // and only while the upload service is bound.
        if (bean != null && StringUtils.isEmpty(bean.scid) && uploadService != null) {
            try {
                if (ringInfo != null) {
                    bean.ringNo = ringInfo.id;
                }
                // Returns a code: 0 logs an event, -2 shows a toast, and any other code is only
                // written to the log. Any exception from the remote call is swallowed.
                int result = PSWUploadService.addUploadItem(uploadService, bean);

                Log.d("upload", "\u589e\u52a0\u4e0a\u4f20\u4efb\u52a1\u8fd4\u56de\u7801: " + result + ", \u9519\u8bef\u63cf\u8ff0: " + PSWUploadService.parseError(result));
                if (result == 0) {
                    Log.d("upload", "\u6210\u529f\u52a0\u5165\u961f\u5217");
                    AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, "5", "59", 0, null);

                } else if (result == -2) {
                    toast("\u5df2\u6210\u529f\u52a0\u5165\u961f\u5217");
                    Log.d("upload", "\u6210\u529f\u52a0\u5165\u961f\u5217");
                }
            } catch (Exception e) {

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The play button is reset for every result, because opening another screen interrupts
        // playback.
        if (playButton != null) {
            playButton.setPlayStatusIcon(R.drawable.psres_music_btn_play);
            playButton.setPauseBgImg(R.drawable.psres_music_btn_stop);
        }
        // Only RESULT_OK is handled: music picks fill ringInfo and the label, and the three photo
        // request codes are passed on to the fragment.
        if (resultCode == RESULT_OK) {
            if (requestCode == SelectMusicActivity.SELECT_MUSIC_OK) {
                if (data != null) {
                    ringInfo = (SmartCallRingInfo) data.getSerializableExtra("ring_info");
                    if (ringInfo != null) {
                        musicName = ringInfo.name;
                        ringName.setText(musicName + "");
                    }
                }
            } else if (requestCode == PhotoComponent.REQID_CAMARA ||
                    requestCode == PhotoComponent.REQID_CROPPHOTO ||
                    requestCode == PhotoComponent.REQ_CODE_SELECT_PHOTO) {
                if (mPhotosFragment != null) {
                    mPhotosFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    @Override
    public void onDownloadStart(PSDownloadItem item) {
        if (isFinishing()) {
            return;
        }

        // The progress dialog is created and shown only when none is showing, so repeated start
        // callbacks reuse the open one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new MyProgressDialog(this);
            progressDialog.show();
        }
    }

    /**
     * Last upload percent from single.upload.progress; the cancel dialog and the retry dialog
     * restore it. onDownloadProgress uses a local of the same name, so download progress never
     * writes this field.
     */
    private int percent;

    @Override
    public void onDownloadProgress(PSDownloadItem item) {
        if (!isFinishing()) {
            int percent;
            // A zero total would divide by zero, so it shows 0%; otherwise, for example 512 of
            // 2048 loaded, 51200 / 2048 gives 25.
            if (item.mTotalSize == 0) {
                percent = 0;
            } else {
                percent = (int) ((item.mLoadedSize * 100) / item.mTotalSize);
            }
            // The percent travels through the title view's tag to UIRunnable, and runOnUiThread
            // runs it at once when already on the UI thread, or posts it otherwise.
            titleView.setTag(percent);
            runOnUiThread(UIRunnable);
        }
    }

    private Runnable UIRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the context, dialog and title view before touching them, because the runnable
            // may run after the activity has started finishing.
            if (mContext != null && !mContext.isFinishing() && progressDialog != null && titleView != null) {
                progressDialog.messageView.setText("\u97f3\u4e50\u5df2\u4e0b\u8f7d:" + titleView.getTag() + "%");
            }
        }
    };

    private MyProgressDialog progressDialog;
    private String musicName;
    private SmartCallRingInfo ringInfo;


    @Override
    public void onDownloadComplete(PSDownloadItem item) {
        if (!isFinishing()) {
            // The item is stored before continuing with a null path, so setLocRingAndShow takes
            // the file from downloadRingItem.
            downloadRingItem = item;
            dismissProgressDialog();
            setLocRingAndShow(null);
        }
    }

    @Override
    public void onDownloadError(PSDownloadItem item, int errorCode) {
        // On a failed download only a toast appears and the dialog closes; the show is not saved
        // on this path.
        if (!isFinishing()) {
            ToastMaker.showShortToast("\u97f3\u4e50\u4e0b\u8f7d\u5931\u8d25");
            dismissProgressDialog();
        }
    }

    @Override
    public void savaRsult() {
        // Entry point that sets mode 1 (save only) and starts the copy step.
        SAVA_OR_SET_SHOW = 1;
        savaCreatedshowToLoc();
    }


    private void showReDownloadRingDialog() {
        if (reDownLoadRingDialog == null) {
            reDownLoadRingDialog = new CustomAskDialog(this, "\u94c3\u58f0\u4e0b\u8f7d", "\u662f\u5426\u91cd\u65b0\u4e0b\u8f7d\u94c3\u58f0\u5e76\u8bbe\u7f6e\uff1f", true);
        }
        // The listener is replaced on each show. OK downloads again once NetTipUtils allows it;
        // cancel falls back to image-only local show.
        reDownLoadRingDialog.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {
                if (NetTipUtils.showNetWorkTips(mContext)) {
                    downLoadMusicPresenter.downLoadMusic(ringInfo);
                }
            }

            @Override
            public void onClickCancel() {
                reDownLoadRingDialog.dismiss();
                setLocShow();
            }
        });
        reDownLoadRingDialog.show();
    }

    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog was showing; otherwise onDownloadStart
        // replaces it because it reports not showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 填入上传到服务器信息，返回是否可以上传
     */
    private boolean fillUploadData(List<String> tmpBimgs) {
        // Upload needs at least one image and a non-empty name; each missing piece gives its own
        // toast and false.
        if (tmpBimgs == null || tmpBimgs.size() == 0) {
            toast("\u914d\u4e00\u5f20\u7f8e\u56fe\u624d\u80fd\u53d1\u5e03\u54e6");
            return false;
        }

        mPicUploadItem.rsname = getShowName();
        // bean.uuid is parsed as a long; a non-numeric value such as "abc" throws, the exception
        // is swallowed, and the item keeps its previous uuid.
        try {
            mPicUploadItem.uuid = Long.valueOf(bean.uuid);
        } catch (Exception exception) {

        }
        String lockName = mPicUploadItem.rsname;
        if (StringUtils.isEmpty(lockName)) {
            toast("\u7ed9\u94c3\u58f0\u914d\u4e2a\u540d\u5b57\u624d\u80fd\u53d1\u5e03\u54e6");
            return false;
        }
        mPicUploadItem.tmpBimgs = tmpBimgs;
        return true;
    }

    private String getShowName() {
        String name = "";
        // The name is read only while the edit box is visible; otherwise an empty string comes
        // back and fillUploadData refuses the upload.
        if (editThemeName.getVisibility() == View.VISIBLE) {
            name = editThemeName.getText().toString();
        } else if (editThemeName.getVisibility() == View.VISIBLE) {
            name = editThemeName.getText().toString();
        }
        return name;
    }

    /**
     * 保存作品到本地
     */
    private void savaCreatedshowToLoc() {
        // The name is written into the bean first so every mode stores the typed name; the image
        // list comes from splitting bean.fileName.
        bean.name = editThemeName.getText().toString();
        List<String> imgs = NetShowBean.splitFileName1(bean.fileName);
        mRunnable = new CopyResTask(imgs, new CopyResTask.OnCopyCallBack() {
            @Override
            public void onCopySuccess(List<String> tmpBimgs) {
                if (mHandler != null) {
                    // Success does not touch views here; it posts the copied file list to
                    // mHandler, and handling continues in handleMessage.
                    mHandler.obtainMessage(HANDLE_ACTION, tmpBimgs).sendToTarget();
                }
            }

            @Override
            public void onCopyFailed() {
                // On a failed copy the toast depends on the mode; in mode 3 it also reflects
                // whether the ringtone had already been set.
                if (SAVA_OR_SET_SHOW == 1) {
                    ToastMaker.showShortToast("\u4fdd\u5b58\u5931\u8d25");
                } else if (SAVA_OR_SET_SHOW == 2) {
                    ToastMaker.showShortToast("\u672c\u5730\u6765\u7535\u79c0\u8bbe\u7f6e\u5931\u8d25\uff01");
                } else if (SAVA_OR_SET_SHOW == 3) {
                    if (setLOcRingSuccess) {
                        ToastMaker.showShortToast("\u672c\u5730\u6765\u7535\u79c0\u8bbe\u7f6e\u5931\u8d25,\u6765\u7535\u94c3\u58f0\u8bbe\u7f6e\u6210\u529f");
                    } else {
                        ToastMaker.showShortToast("\u540c\u6b65\u8bbe\u7f6e\u5931\u8d25");
                    }
                } else if (SAVA_OR_SET_SHOW == 4) {
                    ToastMaker.showShortToast("\u7f51\u7edc\u79c0\u8bbe\u7f6e\u5931\u8d25");
                }

            }
        });
        // The copy runs on TaskExecutor, so the click handler returns before the files exist.
        TaskExecutor.execute(mRunnable);
    }

    @Override
    public void onRequestResponse(HttpResult hr, int action) {
        // The result is cast to MSmartcallResult. Success bumps the user's DIY count, deletes the
        // local DIY record asynchronously and sets the network show; failure opens the retry
        // prompt with code 1, which re-runs SavaPicLogic.
        MSmartcallResult smr = (MSmartcallResult) hr;
        if (smr != null && smr.requestSuc()) {
            setUploadDiyCount();
            DiyManager.getInstance(this).delDiyItemAsync(this.bean);
            if (setNetShowPresenter == null) {
                setNetShowPresenter = new SetNetShowPresenter(mLoc, true);
            }
            // The scid is stored and the network show set only when the returned token equals the
            // bean's uuid, so a response for another show is ignored here.
            if (bean.uuid.equalsIgnoreCase(smr.token)) {
                bean.scid = smr.id;
                setNetShowPresenter.setNetShow(this, bean, false, this);//调用设置网络秀
            }
            AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, bean.scid, "6", "81", 0, null);
        } else {
            showPercentrror(1);
        }
    }

    @Override
    public void onSetNetShowStarted(SetNetShowPresenter presenter) {

    }

    @Override
    public void onSetNetShowResult(SetNetShowPresenter presenter, BaseSmartCallResult baseSmartCallResult, int action) {
        if (baseSmartCallResult != null && baseSmartCallResult.requestSuc()) {
            // Remembering the uuid lets saveNetShow recognise the same bean later and skip a
            // second upload.
            curNetShowId = bean.uuid;
            showPercentSuccess();
        } else {
            // Code 2 makes the retry button call setNetShow again on the existing presenter.
            showPercentrror(2);
        }
    }


    private MyReceiver myReceiver;

    /**
     * Holds the activity through a WeakReference and reads the outer bean for the uuid, so
     * broadcasts about other shows can be told apart.
     */
    private final class MyReceiver extends BroadcastReceiver {
        private String uuid;
        private WeakReference<PhoneShowDiyPicActivity> activityRef;

        public MyReceiver(PhoneShowDiyPicActivity activity) {
            this.activityRef = new WeakReference<PhoneShowDiyPicActivity>(activity);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            PhoneShowDiyPicActivity activity = activityRef.get();
            // Does nothing until the upload service is bound and a bean exists, since both the
            // uuid match and the queue query need them.
            if (activity != null && activity.uploadService != null && bean != null) {
                uuid = bean.uuid;
                String action = intent.getAction();
                if ("upload.error".equals(action) ||
                        "upload.finish".equals(action)
                        || "upload.progress".equals(action)
                        || "upload.start".equals(action)) {
                    NetShowUploadItem item = intent.getParcelableExtra("item");
                    /** 获取到的任务是自己创建的任务 */
                    if (item != null && TextUtils.equals(uuid, item.uuid)) {
                        if ("upload.start".equalsIgnoreCase(action)) {
                            toast("\u6b63\u5728\u4e3a\u60a8\u4e0a\u4f20\uff0c\u8bf7\u5728\u6211\u7684DIY\u67e5\u770b");
                        } else if ("upload.finish".equalsIgnoreCase(action)) {
                            toast("\u4f5c\u54c1\u4e0a\u4f20\u6210\u529f\uff01");
                        } else if ("upload.error".equalsIgnoreCase(action)) {
                        }

                    }
                } else if ("upload.list.changed".equals(action)) {
                    /** 队列变化，当前任务不是自己的任务时提示已加入队列 */
                    try {

                        // When the queue changes, a toast appears only if the task now running
                        // belongs to another show, meaning this one is waiting; remote failures
                        // are swallowed.
                        NetShowUploadItem item = activity.uploadService.getCurrentUploadTask();
                        if (item != null && !TextUtils.equals(uuid, item.uuid)) {
                            toast("\u5df2\u52a0\u5165\u4e0a\u4f20\u961f\u5217\uff0c\u8bf7\u5728\u6211\u7684DIY\u67e5\u770b");
                        }
                    } catch (Exception e) {

                    }
                } else if ("single.upload.start".equalsIgnoreCase(action)) {//开始上传
                    // The single.* broadcasts drive the percent dialog for the network-show upload
                    // started in mode 4.
                    showPercentDialog();
                } else if ("single.upload.progress".equalsIgnoreCase(action)) {
                    // A missing extra counts as 0; the value is kept in the percent field so the
                    // cancel and retry dialogs can restore it.
                    int totalPercent = intent.getIntExtra("single.total.percent", 0);
                    percent = totalPercent;
                    showPercent(totalPercent);//加载进度
                } else if ("single.upload.finish".equalsIgnoreCase(action)) {//上传成功

                    if (savaLogic == null) {
                        savaLogic = new SavaPicLogic(PhoneShowDiyPicActivity.this);
                    }
                    ArrayList<String> urls = intent.getStringArrayListExtra("single.upload.finish.urls");

                    // The uploaded URLs are stored in the bean before saving, and showShareDialog
                    // later uses the first one as the share image.
                    bean.url = urls;
                    savaLogic.sava(bean, ringInfo, PhoneShowDiyPicActivity.this);
                } else if ("single.upload.error".equalsIgnoreCase(action)) {//上传失败
                    // Code 0 makes the retry button restart PSUploadService with the retry extras.
                    showPercentrror(0);
                }

            }
        }
    }

    private void unRegisterUploadReceiver() {
        if (myReceiver != null) {
            // Cleared after unregistering so registerUploadReceiver can register a new receiver
            // later.
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    private void registerUploadReceiver() {
        // Registers only once, for the five queue actions and the four single-upload actions.
        if (myReceiver == null) {
            myReceiver = new MyReceiver(PhoneShowDiyPicActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("upload.error");
            filter.addAction("upload.finish");
            filter.addAction("upload.progress");
            filter.addAction("upload.start");
            filter.addAction("upload.list.changed");

            filter.addAction("single.upload.error");
            filter.addAction("single.upload.finish");
            filter.addAction("single.upload.progress");
            filter.addAction("single.upload.start");
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it; older releases have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, filter);
            }
        }
    }

    private void bindService() {
        // Binds only once per activity, through the application context, and BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The AIDL Stub turns the binder into the service interface; it is cleared
                    // again when the service disconnects.
                    uploadService = IPhoneShowWorkUploadService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    uploadService = null;
                }
            };
            Intent intent = new Intent(this, PSWUploadService.class);
            PhoneShowAPIImpl.getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    private CirclePercentDialog percentDialog;
    private Bitmap haibaoBMP;

    private void showPercentDialog() {
        // Each call builds a new percent dialog with this activity as listener, so cancelling it
        // reaches cancleShow.
        ToastMaker.showShortToast(R.string.uploading_for_you);
        percentDialog = new CirclePercentDialog(this, this);
        percentDialog.setCircleBitmap(createHaiBao());
        percentDialog.setTextPrefix("\u6b63\u5728\u4e0a\u4f20 ");
        percentDialog.show(getSupportFragmentManager(), null);
    }

    private void showPercent(int percent) {
        if (percentDialog != null) {
            percentDialog.setPercent(percent);
        }

    }

    private void showPercentSuccess() {
        if (percentDialog != null) {
            // Shows 100%, closes the dialog and drops the reference so later showPercent calls do
            // nothing.
            percentDialog.setPercent(100);
            percentDialog.dismissAllowingStateLoss();
            percentDialog = null;
        }
        // The cancel or retry dialog is closed here if it is showing, because the operation it
        // asked about has already succeeded.
        if (cancelDialog != null && cancelDialog.getDialog() != null && cancelDialog.getDialog().isShowing()) {
            cancelDialog.dismiss();
        }
        toast("\u7f51\u7edc\u79c0\u8bbe\u7f6e\u6210\u529f");
        if (bean != null && bean.scid != null) {
            AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, bean.scid, "6", "53", 0, null);
        }
        // A share dialog follows every successful network show.
        showShareDialog();
    }

    private void showPercentrror(int action) {
        // The dialog is closed but the reference is kept, so a retry can still update it with
        // showPercent.
        if (percentDialog != null) {
            percentDialog.dismissAllowingStateLoss();
        }
        toast("\u7f51\u7edc\u79c0\u8bbe\u7f6e\u5931\u8d25");
        showRetryNetShowDialog(action);
    }

    private Bitmap createHaiBao() {
        // The poster bitmap is decoded once and then reused for every percent dialog.
        if (haibaoBMP == null) {
            haibaoBMP = BitmapFactory.decodeResource(getResources(), R.drawable.haibao);
        }
        return haibaoBMP;
    }

    public static final String TYPE_IMAGE = "2";

    @Override
    public void onCirclePercentDialogCanceled(CirclePercentDialog baseDialog) {
        // Cancelling the percent dialog asks for confirmation instead of stopping at once.
        cancleShow();
    }

    @Override
    public void onCirclePercentDialogDismiss(CirclePercentDialog baseDialog) {

    }

    private void cancleShow() {
        cancelDialog = new TwoSelectionDialog(this, "\u7f51\u7edc\u79c0\u6b63\u5728\u8bbe\u7f6e\uff0c\u73b0\u5728\u53d6\u6d88\u4f1a\u5bfc\u81f4\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ef\u8981\u60f3\u597d\u54e6~", "\u7ee7\u7eed\u8bbe\u7f6e", "\u53d6\u6d88\u8bbe\u7f6e", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
            @Override
            public void onClickMessage(TwoSelectionDialog dialog) {
            }

            @Override
            public void onClickLeft(TwoSelectionDialog dialog) {
                // Continue: reopens a percent dialog and restores the last upload percent.
                dialog.dismissAllowingStateLoss();
                showPercentDialog();
                showPercent(percent);
            }

            @Override
            public void onClickRight(TwoSelectionDialog dialog) {
                // Cancel: closes the percent dialog if it is showing, removes the working task
                // from PicUploadMgr, cancels SavaPicLogic and destroys SetNetShowPresenter.
                if (percentDialog != null && percentDialog.getDialog() != null && percentDialog.getDialog().isShowing()) {
                    if (percentDialog != null) {
                        percentDialog.dismissAllowingStateLoss();
                    }
                    toast("\u7f51\u7edc\u79c0\u8bbe\u7f6e\u5931\u8d25");
                }
                dialog.dismissAllowingStateLoss();
                PicUploadMgr.getInstance().removeWorkingTask();
                if (savaLogic != null) {
                    savaLogic.cancel();
                }
                if (setNetShowPresenter != null) {
                    setNetShowPresenter.onDestroy();
                }
            }

            @Override
            public void onDismiss(TwoSelectionDialog dialog) {
            }

        });
        cancelDialog.show(getFragmentManager(), null);

    }

    private void showLoginDialog() {
        // DialogLoginLogic receives this activity as its OnLoginListener, so a successful login
        // arrives in onLoginSuc.
        BaseDialog dialog = new BaseDialog(this, R.layout.psres_dialog_login, new DialogLoginLogic(this, this, mLoc));
        dialog.show();
    }

    @Override
    public void onLoginSuc(MatrixUser user, boolean shouldRefresh) {
        // Only the network-show mode continues after login; the other modes wait for the user to
        // tap again.
        if (SAVA_OR_SET_SHOW == 4) {
            savaCreatedshowToLoc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Request code 2 opens the camera, and code 1
        // opens the album picker whose result comes back through onActivityResult to the fragment;
        // a denied or empty result only shows a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 2) {
                SelectedCropPhotoMgr.onSelectCamera(this);
            } else if (requestCode == 1) {
                CacheDirManager.getInstance();
                SelectPhotoActivity.startChoosePlayBgs(this, CacheDirManager.getImageTempDir(), 10, 0, null, PhotoComponent.REQ_CODE_SELECT_PHOTO, mLoc);
            }
        } else {
            toast("\u672a\u83b7\u53d6\u5230\u6743\u9650\uff0c\u8bf7\u5f00\u542f\u76f8\u5e94\u6743\u9650\uff01");

        }
    }

    private void showShareDialog() {
        // Sharing needs either a server id or at least one uploaded URL; the share URL is built
        // from the scid and the user's usid, and the first URL, if any, becomes the image.
        String shareId = bean.scid;
        if (bean.scid != null || !ArrayUtil.isEmpty(bean.url)) {
            ConfigDao configDao = ConfigDao.getInstance().init(this);
            String shareUrl = configDao.getShareUrl(this, shareId, UserManager.getInstance(this).getUsid());
            ShareWebDialog shareDialog = new ShareWebDialog(this, new ShareDialog.OnShareDialogListener() {
                @Override
                public void onShareSuccess(ShareDialog dialog, int plat) {
                    toast(getString(R.string.share_success));
                    dialog.hide();
                }

                @Override
                public void onShareFailed(ShareDialog dialog, int plat) {
                    toast(getString(R.string.share_failed));
                }

                @Override
                public void onShareCancel(ShareDialog dialog) {
                }
            }, shareUrl, getString(R.string.get_share_title), getString(R.string.get_share_info), ArrayUtil.isEmpty(bean.url) ? null : bean.url.get(0));
            shareDialog.setShowNote(true, "\u5206\u4eab\u7ed9\u597d\u53cb\u4e00\u8d77\u6765\u55e8\u5427\uff01");
            shareDialog.show();
        }
    }

    /**
     * Tells the retry button which step to repeat: 0 uploads again, 1 saves the uploaded show
     * again, 2 sets the network show again. Being static, it is shared by all instances.
     */
    private static int SET_NET_ERROR_CODE = -1;//0为保存成功，但是上传失败,1为保存失败，2为设置网络秀失败

    public void showRetryNetShowDialog(int action) {
        // The code is stored before the dialog opens, so the retry listener reads the action that
        // failed last.
        SET_NET_ERROR_CODE = action;
        cancelDialog = new TwoSelectionDialog(this, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", "\u53d6\u6d88", "\u518d\u8bd5\u4e00\u6b21", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
            @Override
            public void onClickMessage(TwoSelectionDialog dialog) {

            }

            @Override
            public void onClickLeft(TwoSelectionDialog dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onClickRight(TwoSelectionDialog dialog) {
                dialog.dismissAllowingStateLoss();
                if (SET_NET_ERROR_CODE == 0) {
                    // Code 0: restarts PSUploadService with the retry extras and task type 1.
                    Intent intent = new Intent(PhoneShowDiyPicActivity.this, PSUploadService.class);
                    intent.putExtra("retry_ringshow_uuid", "retry");
                    intent.putExtra("task_type", 1);
                    startService(intent);

                } else if (SET_NET_ERROR_CODE == 1) {
                    // Code 1 re-runs SavaPicLogic only if it was created, and caps the percent at
                    // 99, for example 100 becomes 99, so the dialog does not look complete while
                    // the retry is pending.
                    if (savaLogic != null) {
                        savaLogic.sava(bean, ringInfo, PhoneShowDiyPicActivity.this);
                    }
                    if (percent == 100) {
                        percent = 99;
                    }
                    showPercent(percent);

                } else if (SET_NET_ERROR_CODE == 2) {
                    // Code 2 retries setNetShow only if the presenter exists, with the same 99 cap
                    // on the displayed percent.
                    if (setNetShowPresenter != null) {
                        setNetShowPresenter.setNetShow(PhoneShowDiyPicActivity.this, bean, false, PhoneShowDiyPicActivity.this);
                        if (percent == 100) {
                            percent = 99;
                        }
                        showPercent(percent);

                    }
                }
            }

            @Override
            public void onDismiss(TwoSelectionDialog dialog) {

            }

        });
        cancelDialog.show(getFragmentManager(), null);

    }

    /**
     * 自增上传数
     */
    private void setUploadDiyCount() {
        // Adds one to the stored DIY count and saves the config; for example "4" becomes "5".
        // Nothing happens when the user has no config.
        SmartCallSysCfg sysCfg = UserManager.getInstance(this).getCurUserSysCfg();
        if (sysCfg != null) {
            int diyCount = NumberUtils.parseInt(sysCfg.diycnt);
            sysCfg.diycnt = String.valueOf(diyCount + 1);
            UserManager.getInstance(this).saveCurUserSysCfg(sysCfg);
        }
    }

    private void showEnsureExistDialog() {
        // Built once; OK finishes the activity and cancel keeps the user on the screen.
        if (askExistDialog == null) {
            askExistDialog = new CustomAskDialog(this, "", "\u4f5c\u54c1\u672a\u4fdd\u5b58\uff0c\u662f\u5426\u9000\u51fa\uff1f", true);
        }
        askExistDialog.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {
                finish();

            }

            @Override
            public void onClickCancel() {

            }
        });
        askExistDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as the back button: confirm only while an unstored show exists.
        if (mPhotosFragment != null && !mPhotosFragment.getHasDoneShow() && mPhotosFragment.getCurShow() != null) {
            showEnsureExistDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set only in onSetNetShowResult on success, and compared with bean.uuid in onClick.
     */
    private String curNetShowId;//下行网络秀成功会更改这个id，避免重复设置网络秀

    /**
     * 名称最大长度
     */
    private static final int NAME_MAX_LENGTH = 10;


    private void initEditText() {
        // The theme name is limited to NAME_MAX_LENGTH through EditTextLengthFilter, with its tip
        // turned off.
        EditTextLengthFilter textFilter = new EditTextLengthFilter(editThemeName, this, NAME_MAX_LENGTH);
        // The theme name is limited to NAME_MAX_LENGTH through EditTextLengthFilter, with its tip
        // turned off.
        textFilter.showToast = false;
        editThemeName.requestFocus();
        editThemeName.setFilters(new InputFilter[]{textFilter});
        editThemeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (remindTextView != null && remindTextView.getVisibility() == View.VISIBLE) {
                        remindTextView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void setEditTextError() {
        if (remindTextView != null) {
            remindTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message code used only for the copy-success message posted by savaCreatedshowToLoc.
     */
    public static final int HANDLE_ACTION = 0x11;

    /**
     * 更新Handler使内部更新操作都放到同一线程里面来工作
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_ACTION:
                    // The original file names are read from the bean before it is replaced,
                    // because fillUploadData uploads these while the copied paths go into the
                    // local show.
                    List<String> noCutFiles = NetShowBean.splitFileName1(bean.fileName);
                    List<String> cItems = (List<String>) msg.obj;
                    if (cItems != null) {
                        // Every mode stores the rebuilt bean through DiyManager and marks the
                        // fragment done, so back and the back button no longer ask for
                        // confirmation.
                        bean = ThemeShowHelper.createLocalShow(bean, cItems);
                        //入库
                        DiyManager.getInstance(PhoneShowAPIImpl.getApplicationContext()).savaDiyIfNotExist(bean);//不管是设置本地秀或者声音主题都入库
                        if(mPhotosFragment != null){
                            mPhotosFragment.setHasDoneSHow(true);
                        }
                        //设置主题
                        if (SAVA_OR_SET_SHOW == 2 || SAVA_OR_SET_SHOW == 3) {//设置本地秀
                            // Modes 2 and 3 set the local show here with the rebuilt bean, and
                            // this result replaces any earlier value of setLocShowSuccess.
                            setLocShowSuccess = UserManager.getInstance(PhoneShowAPIImpl.getApplicationContext()).setLocalShow(bean);
                        }
                        //单纯保存
                        if (SAVA_OR_SET_SHOW == 1) {
                            AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, "5", "51", 0, null);
                            toast("\u4fdd\u5b58\u6210\u529f");
                        } else if (SAVA_OR_SET_SHOW == 2) {
                            if (setLocShowSuccess) {
                                toast("\u8bbe\u7f6e\u6210\u529f\uff01");
                                AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, null, "58", 0, null);
                            } else {
                                toast("\u8bbe\u7f6e\u5931\u8d25\uff01");
                            }
                        } else if (SAVA_OR_SET_SHOW == 3) {
                            // Mode 3 combines two flags into one of four outcomes: both succeeded,
                            // one of them failed, or both failed.
                            if (setLOcRingSuccess) {
                                if (setLocShowSuccess) {
                                    toast("\u540c\u6b65\u8bbe\u7f6e\u6210\u529f\uff01");
                                    AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, null, "56", 0, null);
                                } else {
                                    toast("\u672c\u5730\u6765\u7535\u79c0\u8bbe\u7f6e\u6210\u529f\uff0c\u6765\u7535\u94c3\u58f0\u8bbe\u7f6e\u5931\u8d25\uff01");
                                }
                            } else {
                                if (setLocShowSuccess) {
                                    toast("\u672c\u5730\u6765\u7535\u79c0\u8bbe\u7f6e\u6210\u529f\uff0c\u6765\u7535\u94c3\u58f0\u8bbe\u7f6e\u5931\u8d25\uff01");
                                } else {
                                    toast("\u672c\u5730\u6765\u7535\u79c0\u8bbe\u7f6e\u5931\u8d25\uff0c\u6765\u7535\u94c3\u58f0\u8bbe\u7f6e\u5931\u8d25\uff01");
                                }
                            }
                        }
                        // Mode 4 uploads the original files and logs an event even when
                        // fillUploadData refuses. Modes 1 to 3 end by asking whether to upload the
                        // show to the cloud.
                        if (SAVA_OR_SET_SHOW == 4) {//设置网络秀
                            if (uploadPresenter == null) {
                                uploadPresenter = new UploadPresenter(PhoneShowDiyPicActivity.this, mLoc);
                            }
                            if (fillUploadData(noCutFiles)) {
                                uploadPresenter.upload(mPicUploadItem);
                            }
                            AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, mLocN, null, null, "5", "52", 0, null);
                        } else {//询问是否上传云端
                            showUploadDialog();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
