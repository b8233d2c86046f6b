/*
 * Uploads a photo show behind a login check. upload stores the item and calls checkAndLogin, and
 * the base presenter then calls doTaskWhenLogin. That step removes any task PicUploadMgr is
 * working on, checks for an active network, and if one exists and an item is stored, hands the
 * item to PSUploadService.
 */
package com.iflytek.phoneshow.diy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.phoneshow.detail.BaseNeedLoginPresenter;
import com.iflytek.phoneshow.upload.PSUploadService;
import com.iflytek.phoneshow.upload.PicUploadItem;
import com.iflytek.phoneshow.upload.PicUploadMgr;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phresanduser.R;

public class UploadPresenter extends BaseNeedLoginPresenter {

    public static final String DATA_UPLLOAD_COMPLETE = "data_upload_complete";

    private PicUploadItem mPicUploadItem;
    private Activity context;

    public UploadPresenter(Activity context, String tag) {
        super(tag);
        this.context = context;
    }

    public void upload(PicUploadItem item) {
        // The item has to be stored before the check, because the upload runs later from the login
        // callback.
        mPicUploadItem = item;
        checkAndLogin();
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected void doTaskWhenLogin(boolean isLogined) {
        // The upload starts whatever the value of isLogined.
        startupload();
    }

    @Override
    protected void clean() {
    }

    private void startupload() {
        // Only one upload runs at a time: a task already in progress is removed before the new one
        // starts.
        if (PicUploadMgr.getInstance().hasTask()) {
            PicUploadMgr.getInstance().removeWorkingTask();
        }
        boolean hasnet = tipNetWork();
        if (hasnet) {
            releaseShow();
        }
    }

    private boolean tipNetWork() {
        boolean hasnet = true;
        ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manger.getActiveNetworkInfo();
        // When there is no active network, a toast is shown and false is returned, so nothing is
        // uploaded.
        if (activeNetwork == null) {
            ToastMaker.showShortToast(R.string.check_internet_and_reload);
            hasnet = false;
        }
        return hasnet;
    }

    // 发送数据给后台
    private void releaseShow() {
        // The item is null when the login callback runs without an earlier call to upload.
        if (mPicUploadItem != null) {
            startUploadService();
        }
    }

    private void startUploadService() {
        PSUploadService.uploadShow(context, mPicUploadItem);
    }
}
