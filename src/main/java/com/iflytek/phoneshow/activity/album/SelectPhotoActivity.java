/*
 * Runs a photo picker that lets the user browse albums, select photos, have each selected photo
 * preprocessed in the background, optionally re-crop them, and then copy the results to the
 * destinations the caller supplied. Static launchers pack the limits, paths and processing config
 * into the launch extras, and onGetLayoutId reads them back before onInitViews validates them and
 * wires the views. choosePhoto adds entries to mSelectedPhotos and to the SelectPhotoManager,
 * whose callbacks are turned into messages for a main-looper Handler that fills in destination
 * paths or drops failed photos. When the user taps complete and every photo has a destination
 * path, dealCroppedPhotos starts a copy task chosen by start type, and that task's onPostExecute
 * sets the result and finishes. The album panel is the base of the fragment area; the photo grid
 * and crop panels are pushed onto the back stack, and their entry names decide how back and
 * title-button taps behave.
 */
package com.iflytek.phoneshow.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshow.views.dialog.DialogCorpImageTip;
import com.iflytek.phoneshowbase.R;
import com.iflytek.views.CustomProgressDialog;
import com.iflytek.views.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The START_CODE values decide which destination extras onInitViews requires and which copy route
 * dealCroppedPhotos takes; the MSG values are the message codes handled in the Handler created by
 * initHandler.
 */
public class SelectPhotoActivity extends PhoneShowBaseActivity {
    /**
     * 保持状态
     */
    public static final int START_CODE_KEEP_SATE = 0x01;
    /**
     * 微电影
     */
    public static final int START_CODE_MAKE_MV = 0X02;
    /**
     * 音乐相册
     */
    public static final int START_CODE_MAKE_SONG = 0X03;
    /**
     * 选择壁纸
     */
    public static final int START_CODE_CHOOSE_POSTER = 0X04;
    /**
     * 播放背景
     */
    public static final int START_CODE_CHOOSE_PLAY_BGS = 0X05;
    /**
     * 同时选择壁纸+背景
     */
    public static final int START_CODE_CHOOSE_POSTER_AND_PLAY_BGS = 0X06;
    /**
     * 选择动图素材
     */
    public static final int START_CODE_CHOOSE_DYNAMIC_PICS = 0X07;

    /**
     * These keys are written into the launch Bundle by startActivityForResult and read back by
     * onGetLayoutId, so both sides must keep using the same constants; only the start-type key is
     * public.
     */
    public static final String PARAM_START_TYPE = "startType";
    private static final String PARAM_MAX_PIC_NUM = "maxPicnum";
    private static final String PARAM_MIN_PIC_NUM = "minPicnum";
    private static final String PARAM_HAS_PIC_NUM = "hasPicnum";
    private static final String PARAM_DEST_PATH = "destPath";
    private static final String PARAM_DEST_DIR = "destDir";
    private static final String PARAM_PHOTOS = "photos";
    private static final String PARAM_CONFIG = "config";
    /**
     * The value under this key is written only when true, so its absence reads as false.
     */
    private static final String PARAM_SELECT_FINISH_LISTENER_EVENT_BUS = "param_select_finish_listener_event_bus";

    /**
     * 选择照片刷新相册
     */
    public static final int MSG_REFRESH_ALBUMS = 0X1001;
    /**
     * 刷新照片列表
     */
    public static final int MSG_REFRESH_PHOTOS = 0X1002;
    /**
     * 刷新已选择的照片列表
     */
    public static final int MSG_REFRESH_SELECTED = 0X1003;
    /**
     * 通知选择照片裁减完成，更新路径
     */
    public static final int MSG_REFRESH_CHOOSE = 0X1004;
    /**
     * 裁减完成
     */
    public static final int MSG_CROP_COMPLETE = 0X1005;

    /**
     * 隐藏裁减提示信息
     */
    public static final int MSG_HIDE_POPINFO = 0X1006;

    /**
     * 显示进度框
     */
    public static final int MSG_SHOW_DIALOG = 0X1007;
    /**
     * 取消进度框
     */
    public static final int MSG_DISMISS_DIALOG = 0X1008;

    /**
     * Request code matched in onActivityResult, where the crop result carries the original path in
     * the "orgPath" extra and the cropped file path as the intent action.
     */
    private static final int REQ_CODE_CROP_PHOTO = 0X2001;

    /**
     * 缩放比例1
     */
    public static final int SCALE_RATE_1 = 1;
    /**
     * 缩放比例9
     */
    public static final int SCALE_RATE_9 = 9;
    /**
     * 缩放比例16
     */
    public static final int SCALE_RATE_16 = 16;
    /**
     * 默认选择张数
     */
    private static final int DEFAULT_PIC_NUM = 10;
    /**
     * 默认最大宽度
     */
    private static final int DEFAULT_MAX_WIDTH = 640;
    /**
     * 默认缩放质量
     */
    private static final int DEFAULT_QUALITY = 80;

    /**
     * 最多选择张数
     */
    private int mMaxPicnum;
    /**
     * 最少选择张数，为0时表示可以不选或取消选择，保持之前状态
     */
    private int mMinPicnum;
    /**
     * Count of pictures the caller already holds. It is added to the live selection in
     * getChoosedPicNum and passed to the copy tasks, and it falls back to 0 when the extra is
     * absent; e.g. max 10 with 3 held and 2 selected leaves 5 more.
     */
    private int mHasPicnum;
    private TextView mMaxCountLabel;
    private TextView mSelectedLabel;
    private HorizontalListView mHListView;
    /**
     * Crop tip that appears once after the first successful preprocessing and is hidden after
     * three seconds, on tap, or when the crop panel opens.
     */
    private TextView mTvPopInfo;

    /**
     * 最终背景图的绝对路径
     */
    private String mDestPath;
    /**
     * 最终背景图的目录
     */
    private String mDestDir;

    /** 标题栏,左按钮 **/
    protected ImageView titleLeftView;

    /** 标题栏名称 **/
    protected TextView titleContent;

    /** 标题栏操作按钮 **/
    protected View titleRightView;

    /** 完成按钮 **/
    private View mBtnComplete;
    /** 选择和标题组 **/
    private View mVGroupSelectTitle;
    /** 等待UI */
    private CustomProgressDialog mWaitingDialog;

    /**
     * 启动类型
     */
    private int mStartType = -1;
    /**
     * 已选择中的图片列表
     */
    private List<SelectedPhoto> mSelectedPhotos;
    /**
     * Built over mSelectedPhotos in initAdapter; after the list changes it is refreshed through
     * notifyDataSetChanged, and it also remembers which original path is open in the crop panel so
     * that item can be highlighted.
     */
    private SelectedPhotoAdapter mSelectedPhotosListAdapter;
    /**
     * Bound to the main looper in initHandler; manager callbacks and list updates post to it, so
     * list and view changes happen in handleMessage, and it must exist before anything posts a
     * refresh.
     */
    private Handler mHandler;
    /**
     * Kept between pushes so re-entering another album reuses it through setAlbumId; it is also
     * used to clear the grid selection when a photo is removed from the strip or fails processing.
     */
    private PhotosFragment mPhotosFragment;
    /**
     * Non-null while a crop panel exists; popCropFragment resets it so the next push creates a
     * fresh instance.
     */
    private CropImageFragment mCropFragment;
    /**
     * Comes from the launch extras or is filled with defaults by initSelecteConfig; it sets the
     * crop width and height and whether the 16:9 layout is used.
     */
    private PhotoProcessConfig mSelectePhotoConfig;
    /**
     * Created only when a config exists, which is why every use of it is null-checked.
     */
    private SelectPhotoManager mSelectePhotoManager;
    private SelectPhotoManager.IProcessCallback mProcessCallback;

    private View.OnClickListener mUnSelecteListener;
    /**
     * Set when complete is tapped before every photo has a destination path; MSG_CROP_COMPLETE
     * checks it so the copy starts on its own once processing ends.
     */
    private boolean mWaitingForComplete = false;
    /**
     * Makes the crop tip in showCropPopInfo appear at most once per activity instance.
     */
    private boolean mFirstSelect = true;
    private boolean finishUseEventBus = false;

	/**
	 * Allows finishing with zero photos (minimum 0). A held count of 0 or less becomes -1, so no
	 * count extra is written and onGetLayoutId falls back to 0; e.g. hasNum 0 → -1 → key absent →
	 * mHasPicnum 0.
	 */
	public static void startChoosePlayBgs(Activity context, String destDir, int maxNum, int hasNum,
                                          PhotoProcessConfig config, int requestCode, String loc) {
		startActivityForResult(context, START_CODE_CHOOSE_PLAY_BGS, maxNum, 0,
				hasNum > 0 ? hasNum : -1, null, destDir, config, requestCode, loc);
	}

	/**
	 * Passes picNum through unchanged, so a caller passing -1 leaves the held-count extra out.
	 */
	public static void startChoosePosterAndPlayBgs(Activity context, int maxNum, int minNum,
                                                   int picNum, String destPath, String destDir, PhotoProcessConfig config, int requestCode, String loc) {
		startActivityForResult(context, START_CODE_CHOOSE_POSTER_AND_PLAY_BGS, maxNum, minNum,
				picNum, destPath, destDir, config, requestCode, loc);
	}

	/**
	 * Same launch as the full overload, with the event-bus flag left unset.
	 */
	private static void startActivityForResult(Activity context, int startType, int maxNum,
                                               int minNum, int picNum, String destPath, String destDir, PhotoProcessConfig config,
                                               int requestCode, String loc) {
		startActivityForResult(context, startType, maxNum, minNum, picNum, destPath, destDir,
				config, requestCode, false, loc);
	}

    /**
     * Each optional value goes into the Bundle only when present, so the containsKey checks in
     * onGetLayoutId leave the field defaults in place for anything omitted. The loc string is
     * attached as a separate "Key_loc" extra, and the outcome returns to the caller's
     * onActivityResult under requestCode.
     */
    private static void startActivityForResult(Activity context, int startType, int maxNum,
                                               int minNum, int picNum, String destPath, String destDir,
                                               PhotoProcessConfig config, int requestCode, boolean finishSuccessListen, String loc) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_START_TYPE, startType);
        bundle.putInt(PARAM_MAX_PIC_NUM, maxNum);
        bundle.putInt(PARAM_MIN_PIC_NUM, minNum);
        // -1 is the sentinel for "no held count"; any other value, including 0, is written.
        if (-1 != picNum) {
            bundle.putInt(PARAM_HAS_PIC_NUM, picNum);
        }

        if (StringUtils.isNotEmpty(destPath)) {
            bundle.putString(PARAM_DEST_PATH, destPath);
        }

        if (StringUtils.isNotEmpty(destDir)) {
            bundle.putString(PARAM_DEST_DIR, destDir);
        }

        if (config != null) {
            bundle.putSerializable(PARAM_CONFIG, config);
        }

        if (finishSuccessListen) {
            bundle.putBoolean(PARAM_SELECT_FINISH_LISTENER_EVENT_BUS, finishSuccessListen);
        }

        Intent intent = new Intent(context, SelectPhotoActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("Key_loc", loc);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getCurLoc() {
        return "2010";
    }

    /**
     * Besides returning the layout, this parses every launch extra into fields. onInitViews
     * depends on these values, and a missing key leaves the default: start type -1, counts 0,
     * paths and config null; the held count is explicitly reset to 0.
     */
    @Override
    protected int onGetLayoutId() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(PARAM_START_TYPE)) {
                mStartType = bundle.getInt(PARAM_START_TYPE);
            }

            if (bundle.containsKey(PARAM_MAX_PIC_NUM)) {
                mMaxPicnum = bundle.getInt(PARAM_MAX_PIC_NUM);
            }

            if (bundle.containsKey(PARAM_MIN_PIC_NUM)) {
                mMinPicnum = bundle.getInt(PARAM_MIN_PIC_NUM);
            }

            if (bundle.containsKey(PARAM_HAS_PIC_NUM)) {
                mHasPicnum = bundle.getInt(PARAM_HAS_PIC_NUM);
            } else {
                mHasPicnum = 0;
            }

            if (bundle.containsKey(PARAM_DEST_PATH)) {
                mDestPath = bundle.getString(PARAM_DEST_PATH);
            }

            if (bundle.containsKey(PARAM_DEST_DIR)) {
                mDestDir = bundle.getString(PARAM_DEST_DIR);
            }

            if (bundle.containsKey(PARAM_CONFIG)) {
                // If no config was sent, initSelecteConfig later supplies one based on the start
                // type.
                mSelectePhotoConfig = (PhotoProcessConfig) bundle.getSerializable(PARAM_CONFIG);
            }

            if (bundle.containsKey(PARAM_SELECT_FINISH_LISTENER_EVENT_BUS)) {
                finishUseEventBus = bundle.getBoolean(PARAM_SELECT_FINISH_LISTENER_EVENT_BUS, false);
            }
        }
        return R.layout.phoneshow_activity_select_photo;
    }

    @Override
    protected void findViewById() {
        mHListView = (HorizontalListView) findViewById(R.id.selectList);
        mMaxCountLabel = (TextView) findViewById(R.id.tvRemained);
        mSelectedLabel = (TextView) findViewById(R.id.tvSelected);
        mTvPopInfo = (TextView) findViewById(R.id.tvPopInfo);
        mBtnComplete = findViewById(R.id.btnComplete);
        mVGroupSelectTitle = findViewById(R.id.selectTitleGroup);

        titleLeftView = (ImageView) findViewById(R.id.left_btn);
        titleContent = (TextView) findViewById(R.id.title_tv);
        titleRightView = findViewById(R.id.right_btn);
    }

    /**
     * Checks the destinations each start type needs: movie and song modes need both the directory
     * and the path, poster needs the path, play backgrounds and dynamic pictures need the
     * directory, and poster plus backgrounds needs both. It then sets up labels, the handler, the
     * manager, the adapter, the album panel and the listeners.
     */
    @Override
    protected void onInitViews() {
        if (-1 == mStartType) {
            finish();
        }

        if ((START_CODE_MAKE_MV == mStartType || START_CODE_MAKE_SONG == mStartType)
                && (StringUtils.isEmpty(mDestDir) || StringUtils.isEmpty(mDestPath))) {
            finish();
        }

        if (START_CODE_CHOOSE_POSTER == mStartType && StringUtils.isEmpty(mDestPath)) {
            finish();
        }

        if ((START_CODE_CHOOSE_PLAY_BGS == mStartType || START_CODE_CHOOSE_DYNAMIC_PICS == mStartType)
                && StringUtils.isEmpty(mDestDir)) {
            finish();
        }

        if ((START_CODE_CHOOSE_POSTER_AND_PLAY_BGS == mStartType)
                && (StringUtils.isEmpty(mDestPath) || StringUtils.isEmpty(mDestDir))) {
            finish();
        }

        titleRightView.setVisibility(View.GONE);
        // Converts a 10 dp right margin to pixels for the title action button.
        setTitleBtnRight(10);

        // For a maximum other than 1, the resource is formatted with 1 and the maximum, e.g. (1,
        // 9) for nine photos; a maximum of exactly 1 uses the fixed single-photo text.
        String maxCountLabel = mMaxPicnum != 1 ?
                String.format(getResources().getString(R.string.album_photo_select_count), 1, mMaxPicnum)
                : "最多还能选择1张照片";
        mMaxCountLabel.setText(maxCountLabel);

        // The order matters: the handler must exist before refreshes are posted, and
        // initSelectManager fills the config that initAdapter reads through is16_9Modle.
        initHandler();// 初始化Handler
        initSelectManager();
        initAdapter();
        refreshSelectLabel();

        inflateAlbumFragment();

        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelectPhoto();
            }
        });
        // This button is visible only in the crop panel (see switchFragmentUI), where it triggers
        // the crop; from any other panel it acts like the complete button.
        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topClassName = getPeekFragmentClassSimpleName();
                if (CropImageFragment.class.getSimpleName().equals(topClassName)
                        && mCropFragment != null) {
                    mCropFragment.startCrop();
                } else {
                    finishSelectPhoto();
                }

            }
        });

        // Tapping a strip item opens it for cropping. Items without a destination path are ignored
        // because their preprocessing has not finished, GIFs are refused, and nothing happens
        // without a config. The crop height is maxWidth * scaleH / scaleW: a 640 width gives 360
        // at 16:9 and 640 at 1:1.
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                SelectedPhoto photo = (SelectedPhoto) adapter.getItemAtPosition(position);
                if (photo == null
                        || !StringUtils.isNotEmpty(photo.getDestinationPath())) {
                    return;
                }

                if (AppUtil.isGifImageFile(photo.getDestinationPath())) {
                    ToastMaker.showShortToast("GIF图片无法裁剪哦！");
                    return;
                }

                if (mSelectePhotoConfig != null) {
                    int width = mSelectePhotoConfig.getMaxWidth();
                    int height = (int) ((float) width * mSelectePhotoConfig.getScaleH()
                            / mSelectePhotoConfig.getScaleW());

                    // The crop output path is derived by the config from the photo's current
                    // destination path.
                    String path = mSelectePhotoConfig.getDestPath(photo.getDestinationPath());

                    String topClassName = getPeekFragmentClassSimpleName();
                    // If the crop panel is already on top, it is re-pointed at the tapped photo in
                    // place, unless that photo is already being cropped; otherwise a new crop
                    // panel is pushed with the photo's saved matrices and rotation.
                    if (CropImageFragment.class.getSimpleName().equals(topClassName)) {
                        if (mCropFragment != null
                                && !mSelectedPhotosListAdapter.getCurrentCropImagePath().equals(photo.getPhoto().getOriginalPath())) {
                            chooseCropImage(photo.getPhoto().getOriginalPath());

                            mCropFragment.setCropParams(isSingleCrop(), photo.getPhoto().getOriginalPath(),
                                    path,
                                    width, height, photo.getMatrix(), photo.getRotate(), photo.getBaseMatrix());
                        }

                    } else {
                        pushCropFragment(photo.getPhoto().getOriginalPath(), path, width, height, photo.getMatrix(), photo.getRotate(), photo.getBaseMatrix());
                    }
                }

            }
        });

    }

    public void setTitle(String label) {
        titleContent.setText(label);
    }

    /**
     * Assumes the title button sits in a RelativeLayout, because its layout params are cast to
     * RelativeLayout.LayoutParams.
     */
    public void setTitleBtnRight(int marginRightDp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleRightView.getLayoutParams();
        layoutParams.rightMargin = AppUtil.dipToPx(this, marginRightDp);
        titleRightView.setLayoutParams(layoutParams);
    }

    /**
     * Only an OK result for the crop request is handled: it rewrites the matching photo's
     * destination. Any other request or result falls straight through to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_CROP_PHOTO:
                    Bundle bundle = data.getExtras();
                    String originalPath = bundle.getString("orgPath");
                    refreshSelectedPhoto(originalPath, data.getAction());
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Time of the last accepted complete tap, used for the three-second debounce in
     * finishSelectPhoto.
     */
    private long preTime = 0;
    /**
     * Guard that blocks re-entry into the finishing branch while it runs.
     */
    private boolean mRequestFinish = true;

    /**
     * 点击完成
     */
    private void finishSelectPhoto() {

        long curTime = System.currentTimeMillis();
        if (curTime - preTime < 3000) {
            return;
        }
        preTime = curTime;

        int size = mSelectedPhotos == null ? 0 : mSelectedPhotos.size();
        if (size == 0) {
            if (mMinPicnum == 0) {
                setActivityResult(RESULT_CANCELED);
                finish();
            } else {
                ToastMaker.showShortToast(getString(R.string.select_photo_count_0));
            }
        } else if (size < mMinPicnum) {
            ToastMaker.showShortToast(String.format(
                    getString(R.string.select_photo_count_not_enough),
                    mMinPicnum));
        } else if (mRequestFinish) {
            mRequestFinish = false;

            if (checkAllFinished()) {
                dealCroppedPhotos();
            } else {
                mWaitingForComplete = true;
                showProcessDialog();// 显示预处理进度UI
            }

            mRequestFinish = true;
        }
    }

    /**
     * 更新已选择Photo
     *
     * @param originalPath 原始路径
     * @param destPath     裁剪路径
     */
    public void refreshSelectedPhoto(String originalPath, String destPath) {
        if (mSelectedPhotos == null || mSelectedPhotos.isEmpty()
                || !StringUtils.isNotEmpty(originalPath) || !StringUtils.isNotEmpty(destPath)) {
            return;
        }

        // 去掉file://前缀
        if (originalPath.startsWith("file://")) {
            originalPath = originalPath.substring(7, originalPath.length());
        }

        if (destPath.startsWith("file://")) {
            destPath = destPath.substring(7, destPath.length());
        }

        File file = new File(destPath);
        if (!file.exists()) {
            return;
        }

        boolean needNotify = false;
        for (SelectedPhoto selectPhoto : mSelectedPhotos) {
            if (selectPhoto.getPhoto().getOriginalPath().equalsIgnoreCase(originalPath)) {
                selectPhoto.setDestinationPath(destPath);
                needNotify = true;
            }
        }

        if (needNotify) {
            mSelectePhotoManager.deleteOldCroppedResult(originalPath);
            mHandler.obtainMessage(MSG_REFRESH_SELECTED).sendToTarget();
        }
    }

    /**
     * 更新已选照片
     *
     * @param originalPath
     * @param matrix
     */
    public void refreshSelectedPhoto(String originalPath, android.graphics.Matrix matrix, int rotate, android.graphics.Matrix baseMatrix) {
        if (mSelectedPhotos == null || mSelectedPhotos.isEmpty() || !StringUtils.isNotEmpty(originalPath)) {
            return;
        }
        if (originalPath.startsWith("file://")) {
            originalPath = originalPath.substring(7, originalPath.length());
        }

        for (SelectedPhoto selectPhoto : mSelectedPhotos) {
            if (selectPhoto.getPhoto().getOriginalPath().equalsIgnoreCase(originalPath)) {
                selectPhoto.getMatrix().set(matrix);
                selectPhoto.getBaseMatrix().set(baseMatrix);
                selectPhoto.setRotate(rotate);
                Logger.getDefaultLogger().info("cropMatrix", "update display matrix:" + matrix.toShortString());
            }
        }
    }

    /**
     * 更新已选择Photo
     *
     * @param originalPath 原始路径
     * @param destPath     裁剪路径
     * @param matrix       编辑矩阵
     */
    public void refreshSelectedPhoto(String originalPath, String destPath, android.graphics.Matrix matrix, int rotate, android.graphics.Matrix baseMatrix) {
        if (mSelectedPhotos == null || mSelectedPhotos.isEmpty()
                || !StringUtils.isNotEmpty(originalPath) || !StringUtils.isNotEmpty(destPath)) {
            return;
        }
        if (originalPath.startsWith("file://")) {
            originalPath = originalPath.substring(7, originalPath.length());
        }

        if (destPath.startsWith("file://")) {
            destPath = destPath.substring(7, destPath.length());
        }
        File file = new File(destPath);
        if (!file.exists()) {
            return;
        }

        boolean needNotify = false;
        for (SelectedPhoto selectPhoto : mSelectedPhotos) {
            if (selectPhoto.getPhoto().getOriginalPath().equalsIgnoreCase(originalPath)) {
                selectPhoto.setDestinationPath(destPath);
                selectPhoto.getMatrix().set(matrix);
                selectPhoto.getBaseMatrix().set(baseMatrix);
                selectPhoto.setRotate(rotate);
                needNotify = true;
            }
        }

        if (needNotify) {
            mSelectePhotoManager.deleteOldCroppedResult(originalPath);
            mHandler.obtainMessage(MSG_REFRESH_SELECTED).sendToTarget();
        }
    }

    /**
     * 返回已选择的照片
     */
    public HashMap<String, String> getSelectedPhotosMap() {
        HashMap<String, String> bgCropPreChooseMap = null;
        if (mSelectedPhotos != null && !mSelectedPhotos.isEmpty()) {
            bgCropPreChooseMap = new HashMap<String, String>();
            for (SelectedPhoto photo : mSelectedPhotos) {
                bgCropPreChooseMap.put(photo.getPhoto().getOriginalPath(),
                        photo.getDestinationPath());
            }
        }
        return bgCropPreChooseMap;
    }

    /**
     * 按启动类型拷贝裁剪后的照片
     */
    private void dealCroppedPhotos() {
        switch (mStartType) {
            case START_CODE_CHOOSE_POSTER:

                if (mSelectedPhotos == null || mSelectedPhotos.isEmpty()) {
                    return;
                }

                SelectedPhoto photo = mSelectedPhotos.get(0);
                addPhotoCopyTasks(photo);
                break;

            case START_CODE_MAKE_MV:// 微电影
            case START_CODE_MAKE_SONG:// 音乐相册
            case START_CODE_CHOOSE_POSTER_AND_PLAY_BGS:

                String[] paths = getSelectedPaths();
                if (paths == null || paths.length <= 0 || !StringUtils.isNotEmpty(mDestDir)
                        || !StringUtils.isNotEmpty(mDestPath)) {
                    return;
                }

                addPhotosCopyTasks(paths, mDestPath, mDestDir);
                break;
            case START_CODE_CHOOSE_PLAY_BGS:// 仅播放背景
            case START_CODE_CHOOSE_DYNAMIC_PICS: // 选择动图素材

                paths = getSelectedPaths();
                if (paths == null || paths.length <= 0) {
                    return;
                }

                addPhotosCopyTasks(paths, mDestDir);
                break;
            default:
                break;
        }
    }

    /**
     * Collects destination paths in selection order, or returns null when the list is empty; index
     * always equals i.
     */
    private String[] getSelectedPaths() {
        String[] paths = null;
        if (mSelectedPhotos != null && !mSelectedPhotos.isEmpty()) {
            paths = new String[mSelectedPhotos.size()];
            int index = 0;
            for (int i = 0; i < mSelectedPhotos.size(); i++) {
                paths[index] = mSelectedPhotos.get(i).getDestinationPath();
                index++;
            }
        }
        return paths;
    }

    /**
     * 拷贝照片到指定目录
     *
     * @param paths    文件绝对路径
     * @param destPath 最终背景图的绝对路径
     * @param destDir  目标目录
     */
    private void addPhotosCopyTasks(String[] paths, String destPath, String destDir) {
        if (paths == null || paths.length <= 0 || !StringUtils.isNotEmpty(destPath) || !StringUtils.isNotEmpty(destDir)) {
            return;
        }

        PhotosCopyTask2 task = new PhotosCopyTask2(mHasPicnum) {

            @Override
            protected void onPostExecute(Integer result) {
                dismissProcessDialog();
                if (result == mSelectedPhotos.size()) {
                    setActivityResult(RESULT_OK);
                } else {
                    setActivityResult(RESULT_CANCELED);
                }
                finish();
            }
        };

        task.execute(new String[][] {
                paths, new String[] {
            destDir
        }, new String[] {
            destPath
        }
        });
    }

    /**
     * 拷贝照片到指定目录
     *
     * @param paths   文件绝对路径
     * @param destDir 目标目录
     */
    private void addPhotosCopyTasks(String[] paths, String destDir) {
        PhotosCopyTask task = new PhotosCopyTask(mHasPicnum, false) {

            @Override
            protected void onProgressUpdate(Pair<String, String>... values) {
                if (ArrayUtil.isNotEmpty(values)) {
                    Pair<String, String> uri = values[0];
                    if (StringUtils.isNotEmpty(uri.first) && StringUtils.isNotEmpty(uri.second)) {
                        for (SelectedPhoto photo : mSelectedPhotos) {
                            if (uri.first.equals(photo.getDestinationPath())) {
                                photo.setDestinationPath(uri.second);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissProcessDialog();
                if (ArrayUtil.isNotEmpty(mSelectedPhotos)) {
                    Intent intent = new Intent();
                    int size = mSelectedPhotos.size();
                    ArrayList<String> temp = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        temp.add(mSelectedPhotos.get(i).getDestinationPath());
                    }

                    intent.putExtra("data", temp.toArray(new String[temp.size()]));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setActivityResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        task.execute(new String[][] {
                paths, new String[] {
            destDir
        }
        });

    }

    /**
     * 拷贝照片到指定目录
     *
     * @param photo
     */
    private void addPhotoCopyTasks(SelectedPhoto photo) {
        PhotoCopyTask task = new PhotoCopyTask() {

            @Override
            protected void onPostExecute(Boolean result) {
                dismissProcessDialog();
                if (result) {
                    setActivityResult(RESULT_OK);
                } else {
                    setActivityResult(RESULT_CANCELED);
                }

                finish();
            }
        };

        task.execute(new String[] {
                photo.getDestinationPath(), mDestPath
        });
    }

    /**
     * 设置选择照片结果：是否可用
     *
     * @param resultCode
     */
    public void setActivityResult(int resultCode) {
        setResult(resultCode);
    }

    /**
     * 设置选择照片结果：是否可用
     *
     * @param resultCode
     * @param intent
     */
    public void setActivityResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }

    /**
     * True when the list is empty or every entry has a non-empty destination path; the loop stops
     * at the first gap, e.g. three photos with the second unprocessed stops at i=1 and returns
     * false. It synchronizes on the activity, the same monitor onDestroy uses.
     */
    private synchronized boolean checkAllFinished() {
        int all = mSelectedPhotos == null ? 0 : mSelectedPhotos.size();
        if (all <= 0) {
            return true;
        } else {
            int i;
            for (i = 0; i < all; ++i) {
                if (StringUtils.isEmpty(mSelectedPhotos.get(i).getDestinationPath())) {
                    break;
                }
            }
            return i == all;
        }
    }

    /**
     * Releases the manager, closes both dialogs and clears queued messages, such as the delayed
     * MSG_HIDE_POPINFO, so none of them runs against a destroyed activity.
     */
    @Override
    protected synchronized void onDestroy() {
        if (mSelectePhotoManager != null) {
            mSelectePhotoManager.release(true);
        }
        dismissProcessDialog();
        dismissCropInfosDialog();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Created once, on the main looper; messages that arrive after the activity starts finishing
     * are dropped.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    if (isActivityFinishing()) {
                        return;
                    }

                    switch (msg.what) {
                        case MSG_REFRESH_SELECTED:// 刷新已选择列表
                            if (mSelectedPhotosListAdapter != null) {
                                refreshSelectLabel();
                                mSelectedPhotosListAdapter.notifyDataSetChanged();
                            }
                            break;
                        // The "resultCode" and "data" keys match those written by
                        // notifySelectedPhotosChanged. On success every matching entry receives
                        // its processed path and the one-time tip may appear. Failure, or an empty
                        // original path, removes every matching entry, clears its grid selection,
                        // updates the count and shows a toast.
                        case MSG_REFRESH_CHOOSE:// 照片预处理成功或失败
                            Bundle bundle = (Bundle) msg.obj;
                            if (bundle != null) {
                                boolean success = bundle.getBoolean("resultCode");
                                PhotoProcessInfo info = (PhotoProcessInfo) bundle.getSerializable("data");
                                Photo toUnSelectPhoto = null;
                                if (success && StringUtils.isNotEmpty(info.getOriginalPath())) {

                                    for (SelectedPhoto photo : mSelectedPhotos) {
                                        if (info.getOriginalPath().equals(photo.getPhoto().getOriginalPath())) {
                                            photo.setDestinationPath(info.getDestinationPath());
                                        }
                                    }

                                    showCropPopInfo();
                                } else {
                                    // 移除已经选择项，刷新界面
                                    for (Iterator<SelectedPhoto> it = mSelectedPhotos.iterator(); it.hasNext(); ) {
                                        SelectedPhoto photo = it.next();
                                        if (info.getOriginalPath().equals(photo.getPhoto().getOriginalPath())) {
                                            toUnSelectPhoto = photo.getPhoto();
                                            it.remove();
                                        }
                                    }

                                    if (toUnSelectPhoto != null && mPhotosFragment != null) {
                                        mPhotosFragment.unSelectePhoto(toUnSelectPhoto);
                                    }

                                    refreshSelectLabel();
                                    toast("图片裁剪失败");
                                }

                                if (mSelectedPhotosListAdapter != null) {
                                    mSelectedPhotosListAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        // Continues only if the user has already tapped complete and nothing is
                        // still pending; clearing the flag first means the copy starts just once.
                        case MSG_CROP_COMPLETE:// 裁减完成
                            if (mWaitingForComplete && checkAllFinished()) {
                                mWaitingForComplete = false;
                                dealCroppedPhotos();
                            }
                            break;
                        case MSG_HIDE_POPINFO:// 清理弹出框
                            mTvPopInfo.clearAnimation();
                            mTvPopInfo.setVisibility(View.GONE);
                            break;
                        // This lazily created waiting dialog is separate from the progress dialog
                        // used by showProcessDialog.
                        case MSG_SHOW_DIALOG:// 显示等待框

                            if (mWaitingDialog == null) {
                                mWaitingDialog = new CustomProgressDialog(SelectPhotoActivity.this, -1);
                                mWaitingDialog.show();
                            } else if (!mWaitingDialog.isShowing()) {
                                mWaitingDialog.show();
                            }
                            break;
                        case MSG_DISMISS_DIALOG:// 取消dialog

                            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                                mWaitingDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Counts held pictures together with the current selection, so limits and labels cover both.
     */
    private int getChoosedPicNum() {
        int size = mSelectedPhotos == null ? 0 : mSelectedPhotos.size();
        return size + mHasPicnum;
    }

    /**
     * e.g. max 10, held 4 and selected 6 gives 0, and choosePhoto then refuses further picks.
     */
    private int getRemainPicNum() {
        return mMaxPicnum - getChoosedPicNum();
    }

    /**
     * Because the count includes held pictures, the complete button looks enabled with no new
     * selection whenever the held count is above zero; e.g. held 2, selected 0 shows a count of 2.
     */
    private void refreshSelectLabel() {
        if (getChoosedPicNum() > 0) {
            mSelectedLabel.setText(String.format(getString(R.string.text_complete_with_size), getChoosedPicNum()));
            mSelectedLabel.setTextColor(getResources().getColor(
                    R.color.psres_select_pic_cpl));
            mBtnComplete.setBackgroundResource(R.drawable.phonwshow_btn_finish_selector);
        } else {
            mSelectedLabel.setText(R.string.text_complete);
            mSelectedLabel.setTextColor(getResources().getColor(R.color.phonwshow_c4));
            mBtnComplete.setBackgroundResource(R.drawable.phoneshow_btn_finish_unable);
        }

    }

    /**
     * The tip is shown once, with an animation; it can be dismissed by tapping and hides itself
     * through a delayed message after 3000 ms.
     */
    private void showCropPopInfo() {
        // 判断需要弹出框
        if (mFirstSelect) {
            mFirstSelect = false;
            Animation anim = AnimationUtils.loadAnimation(SelectPhotoActivity.this,
                    R.anim.phonwshow_translate_up_down);
            mTvPopInfo.startAnimation(anim);
            mTvPopInfo.setVisibility(View.VISIBLE);
            mTvPopInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTvPopInfo.clearAnimation();
                    mTvPopInfo.setVisibility(View.GONE);
                }
            });

            // 延迟隐藏提示
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_POPINFO), 3000L);
        }
    }

    /**
     * Used only when no config was passed. Movie and poster modes get quality 80, width 640 and
     * the 16 and 9 scale values; all other start types get a 1:1 ratio. An unknown start type (-1)
     * leaves the config null.
     */
    private void initSelecteConfig() {
        if (-1 == mStartType) {
            return;
        }

        if (mSelectePhotoConfig == null) {
            switch (mStartType) {
                case START_CODE_MAKE_MV:
                case START_CODE_CHOOSE_POSTER:
                    mSelectePhotoConfig = new PhotoProcessConfig(DEFAULT_QUALITY, DEFAULT_MAX_WIDTH,
                            SCALE_RATE_16, SCALE_RATE_9);
                    break;
                default:
                    mSelectePhotoConfig = new PhotoProcessConfig(DEFAULT_QUALITY, DEFAULT_MAX_WIDTH,
                            SCALE_RATE_1, SCALE_RATE_1);
                    break;
            }
        }
    }

    /**
     * The preference key is "corp_image_tip_flag" with "true" or "false" appended, so 16:9 and
     * other ratios each have their own flag. The tip shows whenever that flag is unset, and the
     * dialog is built once, with the ratio known at that time.
     */
    public void showCropInfosAtFirstTime() {
        // 判断是否是第一次进入界面--显示提示界面
        if (mSelectePhotoConfig != null) {
            boolean is16_9 = mSelectePhotoConfig.getScaleW() == SCALE_RATE_16;
            if (!AppPreferences.instance(SelectPhotoActivity.this).getBoolean(
                    "corp_image_tip_flag" + is16_9, false)) {

                if (mDialogCorpImageTip == null) {
                    mDialogCorpImageTip = new DialogCorpImageTip.Builder(this).create(is16_9);
                }
                mDialogCorpImageTip.show();
            }
        }
    }

    public void dismissCropInfosDialog() {
        if (mDialogCorpImageTip != null && mDialogCorpImageTip.isShowing()) {
            mDialogCorpImageTip.dismiss();
        }
    }

    /**
     * Builds the config first, because the manager is created and given the callback only when a
     * config exists.
     */
    private void initSelectManager() {
        initSelecteConfig();
        if (mSelectePhotoConfig != null) {
            mSelectePhotoManager = new SelectPhotoManager();
            mSelectePhotoManager.registerCallback(getProcessCallback());
        }
    }

    public static void clearCropHistory() {
        SelectPhotoManager.clearCropHistory();
    }

    /**
     * Each callback is turned into a handler message, so the selection list and views are changed
     * only inside handleMessage.
     */
    private SelectPhotoManager.IProcessCallback getProcessCallback() {
        if (mProcessCallback == null) {
            mProcessCallback = new SelectPhotoManager.IProcessCallback() {

                @Override
                public void onProcessSuccessed(PhotoProcessInfo info) {
                    notifySelectedPhotosChanged(true, info);
                }

                @Override
                public void onProcessFailed(PhotoProcessInfo info) {
                    notifySelectedPhotosChanged(false, info);
                }

                @Override
                public void onProcessCompleted() {
                    notifyCropPhotosComplete();
                }
            };
        }
        return mProcessCallback;
    }

    /**
     * 通知选择照片预处理结果
     *
     * @param info
     */
    private void notifySelectedPhotosChanged(boolean success, PhotoProcessInfo info) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("resultCode", success);
        bundle.putSerializable("data", info);
        mHandler.obtainMessage(MSG_REFRESH_CHOOSE, bundle).sendToTarget();
    }

    /**
     * 通知裁减完成
     */
    private void notifyCropPhotosComplete() {

        mHandler.obtainMessage(MSG_CROP_COMPLETE).sendToTarget();
    }

    /**
     * 初始化已选择列表
     */
    private void initAdapter() {
        mSelectedPhotos = new ArrayList<>();
        mSelectedPhotosListAdapter = new SelectedPhotoAdapter(SelectPhotoActivity.this,
                mSelectedPhotos, getUnSelecteListener(), is16_9Modle());
        mHListView.setAdapter(mSelectedPhotosListAdapter);
    }

    /**
     * 取消选择监听
     */
    private View.OnClickListener getUnSelecteListener() {
        if (mUnSelecteListener == null) {
            mUnSelecteListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (mSelectedPhotos != null && pos >= 0 && pos < mSelectedPhotos.size()) {
                        SelectedPhoto photo = mSelectedPhotos.get(pos);

                        if (mPhotosFragment != null) {
                            mPhotosFragment.unSelectePhoto(photo.getPhoto());
                        }

                        removePhotoFromProcessor(photo.getPhoto());
                    }
                }
            };
        }
        return mUnSelecteListener;
    }

    /**
     * 填充选择面板到布局中
     */
    private void inflateAlbumFragment() {
        switchFragmentUI(AlbumFragment.class.getSimpleName());

        AlbumFragment albumFragment = new AlbumFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.sub_frame, albumFragment).commit();
    }

    /**
     * 选择图片页面
     */
    public void pushPhotosFragment(String albumid) {
        switchFragmentUI(PhotosFragment.class.getSimpleName());

        if (mPhotosFragment == null) {
            mPhotosFragment = PhotosFragment.newInstance(albumid);
        } else {
            mPhotosFragment.setAlbumId(albumid);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sub_frame, mPhotosFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(PhotosFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * 切换到截图页面
     *
     * @param original
     * @param destination
     * @param width
     * @param height
     * @param oldBaseMatrix
     */
    public void pushCropFragment(String original, String destination,
                                 int width, int height, android.graphics.Matrix oldDisplayMatrix, int oldRotate, android.graphics.Matrix oldBaseMatrix) {
        chooseCropImage(original);

        switchFragmentUI(CropImageFragment.class.getSimpleName());

        if (mCropFragment == null) {
            mCropFragment = CropImageFragment.newInstance(isSingleCrop(), original,
                    destination, width, height, oldDisplayMatrix, oldRotate, oldBaseMatrix);
        } else {
            mCropFragment.setCropParams(isSingleCrop(), original, destination, width, height, oldDisplayMatrix, oldRotate, oldBaseMatrix);
        }

        FragmentTransaction transaction = getMySupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sub_frame, mCropFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(CropImageFragment.class.getSimpleName());
        transaction.commit();

    }

    /**
     * True when exactly one photo is selected; it is passed to the crop panel as the single-crop
     * flag.
     */
    private boolean isSingleCrop() {
        int pos = mSelectedPhotos == null ? 0 : mSelectedPhotos.size();
        return pos == 1;
    }

    /**
     * 是否16: 9模式
     */
    private boolean is16_9Modle() {
        return 1.0f != (float) mSelectePhotoConfig.getScaleW()
                / mSelectePhotoConfig.getScaleH();
    }

    /**
     * 设置当前选中项
     *
     * @param path
     */
    private void chooseCropImage(String path) {
        mSelectedPhotosListAdapter.setCurrentCropImagePath(path);
        mSelectedPhotosListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        String topClassName = getPeekFragmentClassSimpleName();

        if (CropImageFragment.class.getSimpleName().equals(topClassName)
                && mCropFragment != null) {
            mCropFragment.finish();
        } else if (PhotosFragment.class.getSimpleName().equals(topClassName)) {
            popPhotosFragment();
        } else {
            finish();
        }

    }

    /**
     * 返回到相册面板
     */
    public void popPhotosFragment() {
        switchFragmentUI(AlbumFragment.class.getSimpleName());

        popPeekFragment();
    }

    public FragmentManager getMySupportFragmentManager() {

        return getSupportFragmentManager();
    }

    /**
     * 退出裁剪面板
     */
    public void popCropFragment() {
        chooseCropImage("");

        FragmentManager manager = getMySupportFragmentManager();

        int count = manager.getBackStackEntryCount();

        if (count > 0) {
            if (count == 1) {
                switchFragmentUI(AlbumFragment.class.getSimpleName());
            } else {
                switchFragmentUI(PhotosFragment.class.getSimpleName());
            }
            popPeekFragment();

            mCropFragment = null;
        }
    }

    /**
     * 返回上一个面板
     */
    public void popPeekFragment() {
        FragmentManager manager = getMySupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
            manager.popBackStack(entry.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * 获取最上层面板名称
     */
    private String getPeekFragmentClassSimpleName() {
        FragmentManager manager = getMySupportFragmentManager();
        FragmentManager.BackStackEntry entry;
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            entry = manager.getBackStackEntryAt(count - 1);
            return entry.getName();
        }

        return "";
    }

    /**
     * 切换到集合面板，照片面板UI变化
     *
     * @param className
     */
    private void switchFragmentUI(String className) {
        if (AlbumFragment.class.getSimpleName().equals(className)) {
            setTitle("相册");
            titleLeftView.setImageResource(R.drawable.psres_ico_back);
            titleRightView.setVisibility(View.GONE);
            if (View.GONE == mVGroupSelectTitle.getVisibility()) {
                mVGroupSelectTitle.setVisibility(View.VISIBLE);
            }
            mHListView.setVisibility(View.VISIBLE);
        } else if (PhotosFragment.class.getSimpleName().equals(className)) {
            setTitle("选择照片");
            titleRightView.setVisibility(View.GONE);
            titleLeftView.setImageResource(R.drawable.psres_ico_back);
            if (View.GONE == mVGroupSelectTitle.getVisibility()) {
                mVGroupSelectTitle.setVisibility(View.VISIBLE);
            }
            mHListView.setVisibility(View.VISIBLE);
        } else if (CropImageFragment.class.getSimpleName().equals(className)) {
            setTitle("裁剪图片");
            titleRightView.setVisibility(View.VISIBLE);
            titleLeftView.setImageResource(R.drawable.psres_ico_back);
            mTvPopInfo.clearAnimation();
            mTvPopInfo.setVisibility(View.GONE);
            mVGroupSelectTitle.setVisibility(View.GONE);
        }
    }

    public boolean isActivityFinishing() {
        return isFinishing();
    }

    /**
     * 显示等待框
     *
     * @param text
     */
    public void showDialog(String text) {
        if (isActivityFinishing()) {
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    /**
     * 取消等待框
     */
    public void dismissDialog() {
        if (isActivityFinishing()) {
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_DISMISS_DIALOG);
        mHandler.sendMessage(msg);
    }

    /**
     * 取消等待框
     *
     * @param delayTime
     */
    public void dismissDialog(long delayTime) {
        if (isActivityFinishing()) {
            return;
        }

        Message msg = mHandler.obtainMessage(MSG_DISMISS_DIALOG);
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * 选择照片
     *
     * @param photo
     */
    public boolean choosePhoto(Photo photo) {
        if (photo == null) {
            return false;
        } else if (photo.isSelected()) {// 取消
            removePhotoFromProcessor(photo);
            return true;
        } else {
            if (getRemainPicNum() <= 0) {
                ToastMaker.showShortToast(String.format(getString(R.string.select_photo_count_enough),
                        mMaxPicnum));
                return false;
            }

            String path = photo.getOriginalPath();
            if (StringUtils.isEmpty(path)) {
                return false;
            }
            if (path.length() > 4
                    && path.substring(path.length() - 4, path.length())
                    .equalsIgnoreCase(".gif")) {
                ToastMaker.showLongToast( "暂不支持Gif图片");
                return false;
            }

            File file = new File(path);
            if (!file.exists()) {
                ToastMaker.showLongToast( "源文件不存在");
                return false;
            }

        }

        addPhotoToProcessor(photo);
        return true;
    }

    /**
     * 向管理队列里面添加图片
     *
     * @param photo
     */
    private void addPhotoToProcessor(Photo photo) {
        if (mSelectedPhotos != null) {
            mSelectedPhotos.add(new SelectedPhoto(photo, null));
            mHandler.obtainMessage(MSG_REFRESH_SELECTED).sendToTarget();
        }

        if (mSelectePhotoManager != null) {
            mSelectePhotoManager.addPhoto(photo.getOriginalPath(), mSelectePhotoConfig);
        }
    }

    /**
     * 向管理队列里面删除图片
     *
     * @param photo
     */
    private void removePhotoFromProcessor(Photo photo) {
        if (mSelectePhotoManager != null) {
            mSelectePhotoManager.deletePhoto(photo.getOriginalPath());
        }

        if (mSelectedPhotos != null) {
            // 选择列表中删除
            for (Iterator<SelectedPhoto> it = mSelectedPhotos.iterator(); it.hasNext(); ) {
                SelectedPhoto selectedPhoto = it.next();
                if (photo.getOriginalPath().equals(
                        selectedPhoto.getPhoto().getOriginalPath())) {
                    it.remove();
                    break;
                }
            }
            mHandler.obtainMessage(MSG_REFRESH_SELECTED).sendToTarget();
        }
    }

    /**
     * Shown while complete waits for processing and while copies run; the copy-task callbacks and
     * onDestroy dismiss it.
     */
    private CustomProgressDialog mMoveProgressDialog;// 处理中对话框
    private DialogCorpImageTip mDialogCorpImageTip;// 裁减说明

    /**
     * 显示处理中dialog
     */
    private void showProcessDialog() {
        if (!isActivityFinishing()) {
            if (mMoveProgressDialog == null) {
                mMoveProgressDialog = new CustomProgressDialog(this, -1);
                mMoveProgressDialog.show();
            } else {
                mMoveProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏处理中dialog
     */
    private void dismissProcessDialog() {
        if (mMoveProgressDialog != null && mMoveProgressDialog.isShowing()) {
            mMoveProgressDialog.dismiss();
        }
    }
}
