/*
 * Offers a bottom dialog to take a photo or pick from the album, and turns the activity results of
 * those flows into paths handed to IPhotoCallBack. The host activity must forward its
 * onActivityResult here. The camera flow runs through SelectedCropPhotoMgr: capture, then crop at
 * CROP_SIZE, and the crop result carries the path as its action. The album flow starts
 * SelectPhotoActivity and reads a string array extra named data. showBottomMenu stores the counts
 * that set how many more pictures the album may return.
 */
package com.iflytek.phoneshow.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.system.PermissionUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.utils.SelectedCropPhotoMgr;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshow.views.SelectPhotoDialog;
import com.iflytek.phoneshow.app.R;

/**
 * 选择拍照/选择图片组件
 */

public class PhotoComponent {

    /**
     * 从相册中选取图片
     */
    public static final int REQ_CODE_SELECT_PHOTO = 3380;
    /**
     * 相机拍照获取图片
     */
    public static final int REQID_CAMARA = 3382;
    /**
     * 裁切图片
     */
    public static final int REQID_CROPPHOTO = 3383;

    /**
     * Crop size handed to startCropPhoto after a camera capture.
     */
    public static final int CROP_SIZE = 640;

    private Activity mActivity;
    private IPhotoCallBack mPhotoCallBack;
    private int mMaxPicNum;
    private int mHasPicNum;

    public PhotoComponent(Activity activity, IPhotoCallBack callback) {
        mActivity = activity;
        mPhotoCallBack = callback;
    }

    public interface IPhotoCallBack {

        void onSelectPicSuccess(String... path);
    }

    /**
     * 显示底部
     * @param maxPicNum 可选择的张数
     * @param hasPicNum 已经选择的张数
     * @param activity
     * @param loc       来源
     */
    public void showBottomMenu(int maxPicNum, int hasPicNum, final Activity activity
        , final String loc, final String locN) {
        // Kept in fields because the dialog listener reads them later; a max of 9 with 3 already
        // chosen lets the album return up to 6.
        mMaxPicNum = maxPicNum;
        mHasPicNum = hasPicNum;
        SelectPhotoDialog dialog = new SelectPhotoDialog(activity,
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                    // Row 0 is the camera and row 2 the album; other rows do nothing here. Each
                    // action runs only if its permission request returns true, after logging an
                    // event with its own code.
                    if (position == 0) {
                        if(PermissionUtils.requestCameraPermission(activity)) {
                            AnalyseEventPlatformManager.logEvent(activity, loc, null, locN, null, null, null, "45", 0, null);
                            SelectedCropPhotoMgr.onSelectCamera(activity);
                        }
                    } else if(position == 2){
                        if(PermissionUtils.requestStoragePermission(activity)) {
                            AnalyseEventPlatformManager.logEvent(activity, loc, null, locN, null, null, null, "46", 0, null);
                            // Launched from mActivity, the constructor's activity, so the result
                            // comes back to that activity.
                            SelectPhotoActivity
                                .startChoosePlayBgs(mActivity, CacheDirManager.getInstance().getImageTempDir(), mMaxPicNum - mHasPicNum, 0, null
                                    , REQ_CODE_SELECT_PHOTO,loc);
                        }
                    }
                }
            });
        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK, so cancelled or failed results are ignored.
        if (-1 == resultCode) {
            if (REQID_CAMARA == requestCode) {// 相机拍照回调 经过裁切
                // The camera capture's target URI lives in a static field; when it is null the
                // crop cannot start and a toast is shown instead.
                if (SelectedCropPhotoMgr.mPhotoSaveUri == null) {
                    ToastMaker.showShortToast(R.string.start_crop_failed);
                } else {
                    SelectedCropPhotoMgr.startCropPhoto(mActivity, SelectedCropPhotoMgr.mPhotoSaveUri,
                        CROP_SIZE);
                }
            } else if (requestCode == REQID_CROPPHOTO) {// 裁剪回调
                // The crop flow returns the output path as the intent's action string.
                if (data != null && data.getAction() != null) {
                    if (mPhotoCallBack != null) {
                        mPhotoCallBack.onSelectPicSuccess(data.getAction());
                    }
                }
            } else if (requestCode == REQ_CODE_SELECT_PHOTO) {// 选取图片
                if (data != null) {
                    String[] paths = data.getStringArrayExtra("data");
                    if (paths != null && paths.length > 0) {
                        if (mPhotoCallBack != null) {
                            mPhotoCallBack.onSelectPicSuccess(paths);
                        }
                    }
                }
            }
        }
    }
}
