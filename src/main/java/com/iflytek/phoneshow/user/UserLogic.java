/*
 * Drives the user-profile actions of a screen: asking for login, picking and uploading a new
 * avatar, saving edited profile fields, and opening history or show-setting screens. The avatar
 * path runs from modifyUserHead, which shows the PicChooser dialog, through the host's
 * onActivityResult, which decodes or crops the picture. It then goes to onUserIconImage, which
 * writes a temp JPEG, previews it through OnUserIconListener and uploads it, and ends in
 * onHttpUploadResult, which reports the new URL or falls back to the stored one. saveuserInfo
 * keeps the edited values in fields until onRequestResponse merges them into the cached
 * MatrixUser. One progress dialog is shared by both requests, and login-gated entries park a
 * pending task in mWatingtask for onLoginSuc to replay.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.iflytek.common.localring.internal.RomChecker;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.http.upload.UploadCallback;
import com.iflytek.libframework.MyDialog;
import com.iflytek.libframework.cropimage.PicChooser;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.dialog.user.DialogModifyUserLogic;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.model.UploadSmallDataRequest;
import com.iflytek.phoneshow.module.upload.UploadResult;
import com.iflytek.phoneshow.module.upload.u_wk;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.m_muser;
import com.iflytek.phresanduser.R;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One object is the listener for its own progress dialog, the save request, the avatar upload and
 * the login dialog, so the fields below carry state from each request to its callback.
 */
public class UserLogic implements DialogInterface.OnCancelListener, HttpRequestListener, UploadCallback,
        DialogLoginLogic.OnLoginListener {
    /**
     * Pending-task codes kept in mWatingtask; 0 means nothing is pending, which is the value
     * onLoginSuc resets it to.
     */
    private final static int TASK_ENTER_PAYED_HISTORY = 1;
    private final static int TASK_ENTER_DIY_HISTORY = 2;
    /**
     * update receives the local file and drawable as soon as the picture is written; onUrlChanged
     * receives the avatar URL after upload, with isError true when it is the previously stored
     * URL.
     */
    public interface OnUserIconListener {
        public void update(File f, Drawable d);
        public void onUrlChanged (String url, boolean isError);
    }
    /**
     * Called only after a save succeeded and the cached user info was updated and persisted.
     */
    public interface OnModifyUserListener {
        public void modifySuc();
    }
    private Context mContext;
    /**
     * The single progress dialog shared by avatar upload and profile save; cancelling it runs
     * onCancel, which aborts both.
     */
    private CustomProgressDialog mWaitDlg;
    private SmartCallPostRequest mSaveReq;
    private OnModifyUserListener mModifyListener;
    /**
     * Builds a new dialog unless one is already showing, so a second call while one is visible
     * keeps the existing dialog and its cancelable flag; a dialog that is no longer showing is
     * replaced, not reshown.
     */
    protected void showWaitDlg(boolean cancelable) {
        if (mWaitDlg == null || (mWaitDlg != null && !mWaitDlg.isShowing())) {
            mWaitDlg = new CustomProgressDialog(mContext, -1);
            mWaitDlg.setCancelable(cancelable);
            mWaitDlg.setOnCancelListener(this);
            mWaitDlg.show();
        }
    }
    /**
     * Clearing the reference makes the next showWaitDlg build a fresh dialog.
     */
    protected void dismissWaitDlg() {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
    }
    /**
     * loc becomes the base location tag that showLoginDlg passes to the login dialog.
     */
    public UserLogic(Context c, String loc) {
        mContext = c;
        mLoc = loc;
    }
    /**
     * Does nothing when already logged in; passing true for isHandleFirst lets onLoginSuc offer
     * network-show setup after an auto login.
     */
    public void onClickUserIcon() {
        boolean isLogin = UserManager.getInstance(mContext).isLogin();
        if (!isLogin) {
            showLoginDlg(true, "2016");
        }
    }
    public void onClickUserName() {
        boolean isLogin = UserManager.getInstance(mContext).isLogin();
        if (!isLogin) {
            showLoginDlg(true, "2016");
        }    
    }
    private String mLoc;
    /**
     * Set by the last showLoginDlg call and read in onLoginSuc to decide whether to show the setup
     * prompt.
     */
    private boolean mHandleFirst;
    /**
     * The sub module is joined with a bar: with mLoc "x" and subModule "2016" the dialog gets
     * "x|2016"; a null or empty subModule leaves it as "x".
     */
    public void showLoginDlg(boolean isHandleFirst, String subModule) {
        mHandleFirst = isHandleFirst;
        String loc = mLoc;
        if (StringUtils.isNotEmpty(subModule)) {
            loc += "|" + subModule;
        }
        BaseDialog dlg = new BaseDialog(mContext, R.layout.psres_dialog_login
                , new DialogLoginLogic(mContext, this, loc));
        // Touching outside does not close the login dialog.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }
    /**
     * Shows login with no sub module and with the post-login setup prompt disabled.
     */
    public void showLoginDlg() {
        showLoginDlg(false, null);
    }
    /**
     * Shows a bottom-sliding list of MatrixUser.SEXS; the chosen item is reported to l.
     */
    public void modifyUserSex(DialogModifyUserLogic.OnDialogListItemListener l) {
        BaseDialog dlg = 
                new BaseDialog(mContext, R.layout.psres_bot_list_dialog, 
                        new DialogModifyUserLogic(mContext, l, MatrixUser.SEXS)
                        , R.style.PSRES_AnimationStyleDialogPopwindow_frombottom);
        dlg.show();
    }
    public void modifyUserStar(DialogModifyUserLogic.OnDialogListItemListener l) {
        BaseDialog dlg = 
                new BaseDialog(mContext, R.layout.psres_bot_list_dialog, 
                        new DialogModifyUserLogic(mContext, l, MatrixUser.STARS)
                        , R.style.PSRES_AnimationStyleDialogPopwindow_frombottom);
        dlg.show();
    }
    //处理相关选择头像的dialog的逻辑
    private PicChooser mSelectPicDialog;
    /**
     * The PicChooser is created once, with the first activity passed in, and reused; only the
     * listener is replaced each call, so the latest OnUserIconListener gets the result. The
     * chooser dialog's views are inflated once, and the chooser itself handles their clicks and
     * the dismiss.
     */
    public void modifyUserHead(Activity activity, OnUserIconListener l) {
        if (mSelectPicDialog == null) {
            mSelectPicDialog = new PicChooser(activity);
        }
        mOnUserIconListener = l;
        // The chosen bitmap goes to onUserIconImage; the file path is not used.
        mSelectPicDialog.listener = new PicChooser.OnSelectPicListener() {
            
            @Override
            public void onSelectPicSuccess(Bitmap iconBitmap, String iconFilePath) {
                onUserIconImage(iconBitmap);
            }
        };
        PicChooser chooser = mSelectPicDialog;
        //首次使用时创建选择拍照或相册的对话框
        if (chooser.dialog == null) {
            View view = LayoutInflater.from(chooser.activity)
                    .inflate(com.iflytek.libkuyinframework.R.layout.select_camara_or_picbrowser_dialog, null);
            chooser.rootView = view.findViewById(com.iflytek.libkuyinframework.R.id.root);
            chooser.rootView.setOnClickListener(chooser);
            chooser.cameraView = view.findViewById(com.iflytek.libkuyinframework.R.id.select_camara);
            chooser.picBrowserView = view.findViewById(com.iflytek.libkuyinframework.R.id.select_pic_browser);
            chooser.cancelView = view.findViewById(com.iflytek.libkuyinframework.R.id.select_cancel);
            chooser.cameraView.setOnClickListener(chooser);
            chooser.picBrowserView.setOnClickListener(chooser);
            chooser.cancelView.setOnClickListener(chooser);
            chooser.dialog = new MyDialog(chooser.activity);
            chooser.dialog.setContentView(view);
            chooser.dialog.getWindow().setWindowAnimations(com.iflytek.libkuyinframework.R.style.dialog_pop_anim);
            chooser.dialog.setCancelable(true);
            // Back closes the chooser dialog, an outside touch does not.
            chooser.dialog.setCanceledOnTouchOutside(false);
            chooser.dialog.setOnDismissListener(chooser);
        }
        chooser.dialog.show();
    }
    
    private OnUserIconListener mOnUserIconListener;
    /**
     * A null bitmap is ignored. The bitmap is written as JPEG quality 90 to a new temp path, the
     * listener gets file and drawable for an immediate preview, then the bitmap is compressed
     * again in memory and those bytes are uploaded. An IOException while writing skips both the
     * preview and the upload.
     */
    private void onUserIconImage(Bitmap bitmap) {
        if(bitmap != null){
            // Remembered so onHttpUploadResult can delete the temp file once the upload ends.
            mTmpIconPath = getUserImgPath(null);
            File icon = new File(mTmpIconPath);
            if (icon.exists()) {
                icon.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(icon);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                BitmapDrawable iconDrawable = new BitmapDrawable(bitmap);
                if (mOnUserIconListener != null) {
                    mOnUserIconListener.update(icon, iconDrawable);
                }
                //uplaod
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                uploadUserIcon(os.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns a fresh random name in the temp dir, e.g. "<uuid>.jpg" for a null urlPath; when the
     * URL yields an extension it is joined with an underscore instead. The name is appended to
     * getTmpDir() with no separator added.
     */
    private String getUserImgPath(String urlPath) {
        // 每次都用随机数作为文件名
        String rm = UUID.randomUUID().toString();
        CacheDirManager.getInstance();
        String imageName = rm + ".jpg";
        if (!StringUtils.isEmpty(urlPath)) {
            String fmt = FileUtils2.getUrlExtension(urlPath);
            if (fmt != null) {
                imageName = rm + "_" + fmt;
            }
        }
        return CacheDirManager.getTmpDir() + imageName;
    }
    private String mTmpIconPath;
    private UploadSmallDataRequest mUploadSmallDataRequest;
    /**
     * Sends the image as one chunk (index 1 of total 1, format jpg, empty url) tagged with the
     * current time and the user's usid. The result comes back in onHttpUploadResult, and the
     * cancelable wait dialog lets the user abort through onCancel.
     */
    private void uploadUserIcon(byte[] bytes) {
        u_wk params = new u_wk();
        params.t = DateUtil.getCurrentTime();
        params.usid = UserManager.getInstance(mContext).getUsid();
        params.url = "";
        params.fmt = "jpg";
        params.index = "1";
        params.total = "1";
        mUploadSmallDataRequest = new UploadSmallDataRequest(params, this, UploadResult.class);
        mUploadSmallDataRequest.start(mContext, bytes);
        showWaitDlg(true);
    }
    @Override
    public void onHttpUploadStart() {
        
    }
    @Override
    public void onHttpUploadProgress(int totalSize, int transferedSize) {
    }
    /**
     * The temp file is deleted first, whatever the outcome, since the preview already holds the
     * drawable. A null result, a cancel or a failed request all hand the stored userInfo.pic back
     * with isError true. The toast then depends on network availability or is a failure message.
     */
    @Override
    public void onHttpUploadResult(Object result, boolean canceled) {
        File f = new File(mTmpIconPath);
        if (f.exists()) {
            f.delete();
        }
        dismissWaitDlg();
        MatrixUser userInfo = UserManager.getInstance(mContext).getUserInfo();
        if (result != null) {
            UploadResult res = (UploadResult)result;
            if (canceled) {
                if (mOnUserIconListener != null) {
                    mOnUserIconListener.onUrlChanged(userInfo.pic, true);
                }
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    
                    Toast.makeText(mContext, R.string.network_err_please_retry, Toast.LENGTH_SHORT).show();
                }
                else {
                    
                    Toast.makeText(mContext, R.string.check_internet_and_reload, Toast.LENGTH_SHORT).show();
                }
            }
            else if (res.requestSuc()) {
                if (mOnUserIconListener != null) {
                    mOnUserIconListener.onUrlChanged(res.url, false);
                }
                
                Toast.makeText(mContext, "头像上传成功，请点击保存按钮", Toast.LENGTH_SHORT).show();
            }
            else {
                if (mOnUserIconListener != null) {
                    mOnUserIconListener.onUrlChanged(userInfo.pic, true);
                }
                
                Toast.makeText(mContext, "头像上传失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            //失败了用原先的url
            if (mOnUserIconListener != null) {
                mOnUserIconListener.onUrlChanged(userInfo.pic, true);
            }
            if (NetworkHelper.isNetworkAvailable(mContext)) {
                
                Toast.makeText(mContext, R.string.network_err_please_retry, Toast.LENGTH_SHORT).show();
            }
            else {
                
                Toast.makeText(mContext, R.string.check_internet_and_reload, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mUploadSmallDataRequest != null) {
            mUploadSmallDataRequest.cancelUpload();
        }
        if (mSaveReq != null) {
            mSaveReq.cancel();
            mSaveReq = null;
        }
    }
    /**
     * Values from the last saveuserInfo, copied into the cached user only when the save succeeds.
     */
    private String constellation;
    private String phone;
    private String sex;
    private String name;
    private String pic;
    /**
     * All five values go out in one request with the common params and the SID; the reply arrives
     * in onRequestResponse with the wait dialog shown meanwhile.
     */
    public void saveuserInfo(String con, String p, String s, String n, String pi, OnModifyUserListener l) {
        constellation = con;
        phone = p;
        sex = s;
        name = n;
        pic = pi;
        mModifyListener = l;
        m_muser obj = new m_muser();
        SmartCallReqParamsUtils.setCommonParams(obj, mContext);
        obj.constellation = con;
        obj.phone = p;
        obj.sex = s;
        obj.usnm = n;
        obj.pic = pi;
        mSaveReq = new SmartCallPostRequest<>(SIDManager.getSID(mContext), this, obj);
        mSaveReq.startRequest(mContext);
        showWaitDlg(true);
    }
    @Override
    public void onRequestResponse(HttpResult response, int action) {
        // A null response is ignored entirely. Action 0 carries a server reply whose retdesc is
        // shown either way; actions 1 and 2 only show network messages.
        if (response != null) {
            dismissWaitDlg();
            if (action == 0) {
                BaseSmartCallResult resultObj = (BaseSmartCallResult)response;
                if (resultObj != null) {
                    if (resultObj.requestSuc()) {
                        Toast.makeText(mContext, resultObj.retdesc, Toast.LENGTH_LONG).show();
                        MatrixUser userInfo = UserManager.getInstance(mContext).getUserInfo();
                        //设置用户信息
                        if (StringUtils.isNotEmpty(sex)) {
                            userInfo.sex = sex;
                        }
                        if (StringUtils.isNotEmpty(constellation)) {
                            userInfo.constellation = constellation;
                        }
                        if (StringUtils.isNotEmpty(pic)) {
                            userInfo.pic = pic;
                        }
                        if (StringUtils.isNotEmpty(name)) {
                            userInfo.usnm = name;
                        }
                        // The merged info is persisted before the listener is told, so modifySuc
                        // sees the updated user.
                        UserManager.getInstance(mContext).saveUserInfo(userInfo);
                        if (mModifyListener != null) {
                            mModifyListener.modifySuc();
                        }
                    }
                    else {
                        Toast.makeText(mContext, resultObj.retdesc, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {                
                        
                        Toast.makeText(mContext, R.string.network_err_please_retry, Toast.LENGTH_LONG).show();
                    }
                    else {
                        
                        Toast.makeText(mContext, R.string.check_internet_and_reload, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (action == 2) {
                // time out
                
                Toast.makeText(mContext, R.string.network_time_out, Toast.LENGTH_LONG).show();
            } else if (action == 1) {
                // 网络错误或服务器异常，请重试
                if (NetworkHelper.isNetworkAvailable(mContext)) {                
                    
                    Toast.makeText(mContext, R.string.network_err_please_retry, Toast.LENGTH_LONG).show();
                }
                else {
                    
                    Toast.makeText(mContext, R.string.check_internet_and_reload, Toast.LENGTH_LONG).show();
                }
            } 

        }
    }
    /**
     * Cancels the save, tears down the upload request and drops the context; afterwards any method
     * using mContext would get null, so the object is not reused.
     */
    public void destroy() {
        if (mSaveReq != null) {
            mSaveReq.cancelReq();
            mSaveReq = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        if (mUploadSmallDataRequest != null) {
            mUploadSmallDataRequest.ondestory();
        }
    }
    /**
     * The host activity must forward its results here. Nothing happens without a chooser or when
     * the result is not RESULT_OK, and only request codes 501, 503 and 502 are handled, all
     * working on chooser.picFile.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理选择头像的dialog返回的结果
        if (mSelectPicDialog != null) {
            PicChooser chooser = mSelectPicDialog;
            if (resultCode == Activity.RESULT_OK) {
                // For 501 the existing picFile is sent to the cropper at cropWidth by cropHeight.
                if (requestCode == 501) {
                    if (chooser.picFile == null) {
                        chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                    } else {
                        chooser.startCrop(chooser.cropWidth, chooser.cropHeight, chooser.picFile.getAbsolutePath());
                    }
                } else if (requestCode == 503) {
                    if (chooser.picFile == null) {
                        chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                    } else if (!RomChecker.isSpecialRom()) {
                        Bitmap bitmap = chooser.decodeBitmap(Uri.fromFile(chooser.picFile));
                        if (bitmap != null) {
                            if (chooser.listener != null) {
                                chooser.listener.onSelectPicSuccess(bitmap, chooser.picFile.getAbsolutePath());
                            }
                        } else if (data != null) {
                            try {
                                Bitmap dataBitmap = chooser.decodeBitmap(data.getData());
                                FileOutputStream fos = new FileOutputStream(chooser.picFile);
                                dataBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                                dataBitmap.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                                chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                            }
                            // startCrop still runs when the copy above threw, after the failure
                            // toast.
                            chooser.startCrop(chooser.cropWidth, chooser.cropHeight,
                                    chooser.picFile.getAbsolutePath());
                        }
                    } else {
                        try {
                            Bitmap bitmap = chooser.decodeBitmap(data.getData());
                            FileOutputStream fos = new FileOutputStream(chooser.picFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            bitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                            chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                        }
                        chooser.startCrop(chooser.cropWidth, chooser.cropHeight, chooser.picFile.getAbsolutePath());
                    }
                } else if (requestCode == 502) {
                    if (chooser.picFile == null) {
                        chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                    } else {
                        Bitmap bitmap = chooser.decodeBitmap(Uri.fromFile(chooser.picFile));
                        if (chooser.picFile != null) {
                            chooser.picFile.deleteOnExit();
                        }
                        if (bitmap != null) {
                            if (chooser.listener != null) {
                                chooser.listener.onSelectPicSuccess(bitmap, chooser.picFile.getAbsolutePath());
                            }
                        } else {
                            chooser.showToast(com.iflytek.libkuyinframework.R.string.start_crop_failed);
                        }
                    }
                }
            }
        }
    }
    /**
     * The title gets a fixed suffix appended. The first argument is 2 when the user's config
     * reports a diycnt above 0 (e.g. "3") and 0 when there is no config or no count.
     */
    public void changeNetShow(String title) {
        title += "网络去电秀";
        SmartCallSysCfg config = UserManager.getInstance(mContext).getCurUserSysCfg();
        if (config != null && NumberUtils.parseInt(config.diycnt) > 0) {
            UserChangeShowActivity.start(mContext, 2, "show_type_upload", title, 1);
        }
        else {
            UserChangeShowActivity.start(mContext, 0, "show_type_upload", title, 1);
        }
    }
    
    /**
     * Same screen with the local-upload show type, first argument always 0 and last argument 2
     * rather than 1.
     */
    public void changeLocalShow(String title) {

        title += "本地来电秀";
        UserChangeShowActivity.start(mContext, 0, "show_type_loc_upload",
                title, 2);
    }
    /**
     * Logged in opens the history with type 0. Otherwise login is shown without the setup prompt
     * and the task is parked, so onLoginSuc calls this again once logged in.
     */
    public void enterUserPayedHistory() {
        boolean isLogin = UserManager.getInstance(mContext).isLogin();
        if (isLogin) {
            UserShowHistoryActivity.start(mContext, 0, mLoc);
        }
        else {
            showLoginDlg(false, "2015");
            mWatingtask = TASK_ENTER_PAYED_HISTORY;
        }
    }
    /**
     * As enterUserPayedHistory, with history type 1 and its own sub module and task code.
     */
    public void enterUserDiyHistory() {
        boolean isLogin = UserManager.getInstance(mContext).isLogin();
        if (isLogin) {
            UserShowHistoryActivity.start(mContext, 1, mLoc);
        }
        else {
            showLoginDlg(false, "2014");
            mWatingtask = TASK_ENTER_DIY_HISTORY;
        }
    }
    private int mWatingtask;
    @Override
    public void onLoginSuc(MatrixUser user, boolean isAutoLogin) {
        if (mWatingtask == TASK_ENTER_PAYED_HISTORY) {
            enterUserPayedHistory();
        }
        else if (mWatingtask == TASK_ENTER_DIY_HISTORY) {
            enterUserDiyHistory();
        }
        else {
            if (!isAutoLogin || !mHandleFirst) {
                return;
            }
            TwoSelectionDialog welTwoSelDlg = new TwoSelectionDialog(
                    mContext, "还木有设置网络秀？快去设置吧！", "以后再说",
                    "前去设置",
                    new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                        @Override
                        public void onClickMessage(
                                TwoSelectionDialog dialog) {
                        }
                        @Override
                        public void onClickLeft(
                                TwoSelectionDialog dialog) {
                            dialog.dismissAllowingStateLoss();
                        }
                        @Override
                        public void onClickRight(
                                TwoSelectionDialog dialog) {
                            // The right button opens network-show setup; changeNetShow appends its
                            // suffix to this title.
                            changeNetShow( "设置网络去电秀");
                            dialog.dismissAllowingStateLoss();
                        }
                        @Override
                        public void onDismiss(TwoSelectionDialog dialog) {
                        }
                    });
            // The prompt is shown only when the current activity is a FragmentActivity; otherwise
            // no dialog appears.
            Object current = PhoneShowAPIImpl.getCurrentActivity();
            FragmentActivity activity = current instanceof FragmentActivity ? (FragmentActivity) current : null;
            if (activity != null) {
                welTwoSelDlg.show(activity.getFragmentManager(), null);
            }
        }
        mWatingtask = 0;
    }
}
