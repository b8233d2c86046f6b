/*
 * Loads a photo from a source path, sizes it to fill a crop frame, lets the user rotate it in
 * 90-degree steps and saves the framed region as a JPEG at the destination path. The displayed
 * transform is tracked as mBaseMatrix followed by mSuppMatrix. A crop is saved only when
 * mImgCrop.matrixChanged reports false for that combined matrix. startCrop saves one image with an
 * AsyncTask and then closes. startSyncCrop queues a CropMission on a two-thread pool, and extra
 * missions wait in mWaitingQueue until a running one ends. finish() is deferred while missions
 * remain, and the last CropRunnable calls it again on the UI thread.
 */
package com.iflytek.phoneshow.activity.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.BitmapUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.libframework.cropimage.ScreenAdapter;
import com.iflytek.libframework.cropimage.ViewCropImage;
import com.iflytek.libframework.cropimage.ViewTouchImage;
import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshowbase.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片裁剪Fragment
 */
public class CropImageFragment extends BizBaseFragment implements View.OnClickListener
{
	/**
	 * Fallback width used by setCropParams when the caller passes zero or less, and the reference
	 * width for the decode sample size in compressImageFromFile.
	 */
	private static final int DEST_WIDTH = 640;//裁剪后图片的目标宽度

	/**
	 * Fallback height used by setCropParams when the caller passes zero or less.
	 */
	private static final int DEST_HEIGHT = 640;//裁剪后图片的目标高度

	/**
	 * JPEG quality shared by both save paths, executeCrop and CropRunnable.
	 */
	private static final int QUALITY = 75;//保存图片压缩质量

	private boolean mSingleCrop;

	/**
	 * Rotation read from the arguments and passed to the first initCropPhoto call.
	 */
	private int mInitRotate;

	private String mOrgPath;

	private String mDestPath;

	private int mDestWidth;

	private int mDestHeight;

	private ViewGroup mCropRootView;

	private Button mBtnRotateLeft;

	private Button mBtnRotateRight;

	private ViewCropImage mImgCrop;

	/**
	 * Decoded photo on display. It is null until the first load finishes, which initCropPhoto uses
	 * to detect a first load. finish() recycles it.
	 */
	private Bitmap mBmDisplayPhoto;

	/**
	 * Fetched lazily from the parent activity by whichever save path runs first.
	 */
	private ContentResolver mContentResolver;

	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * Blocks repeated startCrop calls until a new photo finishes loading in initCropPhoto.
	 */
	private boolean mCropping = false;

	private boolean mIsTvPopInfoShown = false;

	/**
	 * Set when finish() is called while crop missions are still running, so the last CropRunnable
	 * can finish the fragment later.
	 */
	private boolean mWaitToFinish = false;

	/**
	 * The display transform is this matrix applied after mBaseMatrix (base, then postConcat supp).
	 */
	private Matrix mSuppMatrix = new Matrix();

	private Matrix mBaseMatrix = new Matrix();

	/**
	 * Created once by getCropViewLayoutChangeListener and reused on later first loads.
	 */
	ViewTouchImage.MatrixChangeListener mCropViewLayoutChangeListener;
	
	private TextView mTvPopInfo;//提示

	private RelativeLayout.LayoutParams mLpOfTvPopInfo;//布局参数

	private Animation leftRightAnimation;
	private Animation rightLeftAnimation;
	// 是否已停止显示动画
	private boolean isStop;
	
	/**
	 * 创建实例
	 */
	public static CropImageFragment newInstance(boolean singleCrop, String orgPath, String destPath, int width, int height,
												Matrix suppMatrix, int rotatation, Matrix baseMatrix) {
		// Matrices are not put in the Bundle. They go through setmData with the supp matrix first
		// and the base matrix second, and onGetLayoutId reads them back in that order.
		CropImageFragment fragment = new CropImageFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("single", singleCrop);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("orgPath", orgPath);
		bundle.putString("destPath", destPath);
		bundle.putInt("rotate", rotatation);
		fragment.setmData(suppMatrix, baseMatrix);//矩阵通过setmData传递
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int onGetLayoutId() {
		// Runs before the views are bound, so every field the later init steps need is filled
		// here.
		Bundle bundle = getArguments();
		if (null != bundle) {
			mSingleCrop = bundle.getBoolean("single");
			mOrgPath = bundle.getString("orgPath");
			mDestPath = bundle.getString("destPath");
			mDestWidth = bundle.getInt("width");
			mDestHeight = bundle.getInt("height");
			mInitRotate = bundle.getInt("rotate");
		}
		// Matrix.set copies values, so later edits here do not change the caller's Matrix objects.
		mSuppMatrix.set((Matrix) getmData()[0]);
		mBaseMatrix.set((Matrix) getmData()[1]);
		
		return R.layout.phoneshow_fragment_crop_image;
	}

	@Override
	protected void onInit1Views() {
		mBtnRotateLeft = (Button) findViewById(R.id.leftRotateBtn);
		mBtnRotateRight = (Button) findViewById(R.id.rightRotateBtn);
		mImgCrop = (ViewCropImage) findViewById(R.id.corp_iamge);
		mCropRootView = (ViewGroup) findViewById(R.id.cropRoot);
	}

	@Override
	protected void onInit2Params() {
		// A missing source or destination path closes the fragment before any loading starts.
		if (!checkParams(mOrgPath, mDestPath, mDestWidth, mDestHeight))
		{
			finish();
			return;
		}
		// 获取裁剪框对准图片底部
		mImgCrop.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int fakeHeight = mImgCrop.getHeight();
						Logger.getDefaultLogger().info(
								"fakeHeight=" + fakeHeight);
						// Example: on a 1080-pixel-wide screen with a 640x480 target, the frame
						// height becomes 1080 * 480 / 640 = 810.
						float heightFrame = ScreenAdapter.getInstance(getParentActivity()).widthPixels;// 裁剪矩阵的高度,默认使用为屏幕宽度，仅当目标分辨率高度小于宽度时使用等比缩窄

						if (mDestWidth != 0 && mDestHeight != 0 && mDestHeight < mDestWidth)
						{
							heightFrame *= (float)mDestHeight / mDestWidth;
						}

						// Example: height 1600, bottom margin 100, frame 1080 gives 1500 - 1080 =
						// 420, halved to 210, so the margin is 1080 + 210 = 1290.
						int diff = fakeHeight;
						int emptyMarginBottom = mImgCrop.getInitEmptyMarginBottom();

						// 如果顶部有底部有两块空隙, 缩减底部的空隙
						diff = emptyMarginBottom > 0 ? diff - emptyMarginBottom : diff;
						// 裁剪框与fakeHeight的差异
						diff = (int) (diff - heightFrame);
						// 如果大于0,取差异的一半,否则为0
						diff = diff < 0 ? 0 : diff / 2;
						int margin = (int) (heightFrame + diff);
						showTvPopInfo(getParentActivity(), margin);

						// Removing the listener stops the hint from being shown again on every
						// later layout pass.
						mImgCrop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		initCropPhoto(mInitRotate);//并显示选中的图
	}

	@Override
	protected void onInit3Listeners() {
		mBtnRotateLeft.setOnClickListener(this);
		mBtnRotateRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps once the activity is closing, so the view is not rotated during teardown.
		if (getParentActivity().isFinishing())
		{
			return;
		}

		if (v == mBtnRotateLeft)
		{
			// Negative degrees rotate left and positive degrees rotate right, one quarter turn per
			// tap.
			mImgCrop.rotate(-90);
		} else if (v == mBtnRotateRight)
		{
			mImgCrop.rotate(90);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean("single", mSingleCrop);
			outState.putInt("width", mDestWidth);
			outState.putInt("height", mDestHeight);
			outState.putString("orgPath", mOrgPath);
			outState.putString("destPath", mDestPath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void restoreState(Bundle bundle) {
		if (null != bundle) {
			mSingleCrop = bundle.getBoolean("single");
			mOrgPath = bundle.getString("orgPath");
			mDestPath = bundle.getString("destPath");
			mDestWidth = bundle.getInt("width");
			mDestHeight = bundle.getInt("height");
		}
	}

	@Override
	public void onResume()
	{
		// finish() clears both paths, so resuming after a finish closes the fragment again.
		if (!checkParams(mOrgPath, mDestPath, mDestWidth, mDestHeight))
		{
			finish();
		}
		super.onResume();
	}
	
	private boolean checkParams(String orgPath, String destPath, int width, int height)
	{
		// Only the two paths decide the result. The width and height arguments are accepted as
		// given.
		return !StringUtils.isEmpty(orgPath) && !StringUtils.isEmpty(destPath);
	}

	public SelectPhotoActivity getMyActivity() {
		// The parent must be a SelectPhotoActivity, or this cast throws.
		return ((SelectPhotoActivity) getParentActivity());
	}

	public void finish()
	{
		// Re-entry guard: while a deferred finish is pending, further calls do nothing.
		if (mWaitToFinish)
		{
			return;
		}
		if (hasCroppingMission())//存在正在裁剪的任务
		{
			// Defers closing. The last CropRunnable clears mWaitToFinish and calls finish() again
			// on the UI thread.
			getMyActivity().showDialog("保存中...");
			mWaitToFinish = true;
		} else
		{
			hideTvPopInfo(getParentActivity());//隐藏裁剪提示

			getMyActivity().dismissDialog();//取消弹窗显示

			// Clearing the paths makes checkParams fail, so later onResume or startSyncCrop calls
			// do nothing for this photo.
			mOrgPath = null;
			mDestPath = null;

			if (mBmDisplayPhoto != null && !mBmDisplayPhoto.isRecycled())
			{
				mBmDisplayPhoto.recycle();
				mBmDisplayPhoto = null;
			}
			// Detaches the bitmap from the view after it is recycled, so the view does not keep
			// drawing it.
			mImgCrop.setCropBitmap(null, true);
			System.gc();
			getMyActivity().popCropFragment();
		}
	}


	/**
	 * 更新裁剪照片
	 */
	public void setCropParams(boolean singleCrop, String orgPath, String destPath, int width, int height, 
							  Matrix suppMatrix, int rotate, Matrix baseMatrix)
	{
		// Skips the update when a path is empty or when both paths and both sizes match the
		// current photo.
		if (!checkParams(orgPath, destPath, width, height)
				|| (orgPath.equals(mOrgPath) && destPath.equals(mDestPath) && width == mDestWidth
				&& height == mDestHeight))
		{
			return;
		}

		Matrix currentMatrix = new Matrix();
		currentMatrix.set(mBaseMatrix);
		currentMatrix.postConcat(mSuppMatrix);//现在图片的矩阵

		// 直接提交裁剪不需要刷新裁剪框,如果不是就地更新，需要刷新上个裁剪的位置和形变
		if (checkParams(mOrgPath, mDestPath, mDestWidth, mDestHeight) && !mImgCrop.matrixChanged(currentMatrix))
		{
			startSyncCrop();
		}else if (StringUtils.isNotEmpty(mOrgPath)) {
			Matrix newMatrix = mImgCrop.getSuppMatrix();
			getMyActivity().refreshSelectedPhoto(mOrgPath, newMatrix, mImgCrop.getDisplayedRotation(),
					mImgCrop.getBaseMatrix());
		}

		// Example: width 0 becomes 640 and height -1 becomes 640.
		width = width <= 0 ? DEST_WIDTH : width;
		height = height <= 0 ? DEST_HEIGHT : height;

		mSingleCrop = singleCrop;
		mOrgPath = orgPath;
		mDestPath = destPath;
		mDestWidth = width;
		mDestHeight = height;

		mSuppMatrix.set(suppMatrix);
		mBaseMatrix.set(baseMatrix);
		// Loads the new photo, then restores the matrices and rotation that were just stored.
		initCropPhoto(rotate);//根据保存的矩阵位置，进行图片显示
	}

	/**
	 * 初始化要裁剪的照片
	 * @param rotate 角度
	 */
	private void initCropPhoto(final int rotate) {
		// 是否首次加载图片
		final boolean needClearFrame =
				mBmDisplayPhoto == null;
		new AsyncTask<String, Void, Void>() {
			@Override
			protected void onPreExecute() {
				getMyActivity().showDialog("加载中...");
			}

			@Override
			protected Void doInBackground(String... params) {
				// Only checks that a path was passed. The decode itself reads the mOrgPath field.
				if (ArrayUtil.isEmpty(params) || StringUtils.isEmpty(params[0])) //判断参数不为空
				{

				} else {
					mBmDisplayPhoto = compressImageFromFile(mOrgPath);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A failed decode closes the fragment instead of leaving an empty crop view.
				if (mBmDisplayPhoto == null || mBmDisplayPhoto.isRecycled()) {
					getMyActivity().dismissDialog();
					finish();
				} else {
					// Re-enables startCrop for the newly loaded photo.
					mCropping = false;

					Matrix currentMatrix = new Matrix();
					currentMatrix.set(mBaseMatrix);
					currentMatrix.postConcat(mSuppMatrix);//图片矩阵
					// A non-identity transform means a saved position exists, so the view is
					// restored to it instead of being reset.
					if (!currentMatrix.isIdentity()) { //组合矩阵不是单位矩阵
						// 重绘到上次裁剪的矩阵处
						mImgCrop.restoreDisplay(mBmDisplayPhoto, mSuppMatrix, rotate, mBaseMatrix);
						Logger.getDefaultLogger().info("custom display matrix:" + mSuppMatrix.toShortString() + " rotate=" + rotate);
					} else {
						if (needClearFrame)//首次加载图片
						{
							// On the first load the view computes its matrices only after layout,
							// so the callback copies them when they become available.
							mImgCrop.setImageBitmap(mBmDisplayPhoto); //加载选中的图片
							// 初始化裁剪矩阵后获取图片矩阵
							mImgCrop.setMatrixChangeCallback(getCropViewLayoutChangeListener());
						} else {
							// On later loads the view replaces the bitmap and resets, and its
							// matrices can be read right away.
							mImgCrop.setCropBitmap(mBmDisplayPhoto, true);
							mBaseMatrix.set(mImgCrop.getBaseMatrix());
							mSuppMatrix.set(mImgCrop.getSuppMatrix());

							Logger.getDefaultLogger().info(TAG, "init display matrix:" + mSuppMatrix.toShortString());
						}

					}

					// Closes the loading dialog after a 200 ms delay.
					getMyActivity().dismissDialog(200L);
				}
			}

		}.execute(mOrgPath);

	}

	private ViewTouchImage.MatrixChangeListener getCropViewLayoutChangeListener()
	{
		if (mCropViewLayoutChangeListener == null)
		{
			// One-shot: copies both matrices, then unregisters itself so later user gestures do
			// not overwrite the saved starting transform.
			mCropViewLayoutChangeListener = new ViewTouchImage.MatrixChangeListener() {
				@Override
				public void onMatrixChange(Matrix baseMatrix) {
					
					mSuppMatrix.set(mImgCrop.getSuppMatrix());//获取缩放
					mBaseMatrix.set(mImgCrop.getBaseMatrix());//获取移动的距离
					mImgCrop.setMatrixChangeCallback(null);
					
					Logger.getDefaultLogger().info("init display matrix:" + mSuppMatrix.toShortString());
				}
			};
		}
		return mCropViewLayoutChangeListener;
	}

	/**
	 * 检查是否还存在裁剪任务
	 */
	private boolean hasCroppingMission()
	{
		boolean empty;
		// Locks the same object that CropRunnable locks when it removes a finished mission.
		synchronized (mCroppingQueue)
		{
			empty = mCroppingQueue.isEmpty();
		}
		return !empty;
	}

	/**
	 * Single-crop path: saves once and then closes the fragment. mCropping blocks double taps.
	 */
	public void startCrop()
	{
		if (!mCropping)
		{
			mCropping = true;

			if (StringUtils.isEmpty(mDestPath))
			{
				ToastMaker.showShortToast("裁剪失败，请重试");
				finish();//中止裁剪
				return;
			}
			Matrix m = new Matrix();
			m.set(mBaseMatrix);
			m.postConcat(mSuppMatrix);

			// Saves only if the view's transform still matches the stored one. Otherwise it closes
			// without saving.
			if (!mImgCrop.matrixChanged(m))
			{
				executeCrop();
			} else {
				finish();
			}
		}

	}

	/**
	 * 同步裁剪
	 */
	public synchronized void startSyncCrop()
	{
		if (checkParams(mOrgPath, mDestPath, mDestWidth, mDestHeight))
		{
			Matrix suppMatrix = new Matrix();
			suppMatrix.set(mImgCrop.getSuppMatrix());

			Matrix baseMatrix = new Matrix();
			baseMatrix.set(mImgCrop.getBaseMatrix());

			CropMission mission = new CropMission(mDestWidth, mDestHeight,
					mOrgPath, mDestPath, mImgCrop.getCroppedBitmap(),
					suppMatrix, mImgCrop.getDisplayedRotation(), baseMatrix);
			// The size check and the add share one lock with the hand-off in CropRunnable.
			// Example: with two missions running, a third waits in mWaitingQueue.
			synchronized (mWaitingQueue)
			{
				if (mCroppingQueue.size() >= MAX_CROP_MISSION_AT_ONE_TIME)
				{
					mWaitingQueue.add(mission);
				} else
				{
					mCroppingQueue.add(mission);

					CropRunnable target = new CropRunnable();
					target.mParams = mission;
					mExecutor.execute(target);
				}
			}
			Logger.getDefaultLogger().info(
					String.format("add mission %s : run:%d wait:%d",
							mOrgPath, mCroppingQueue.size(),
							mWaitingQueue.size()));
		}
	}

	/**
	 * 单张裁剪：保存照片，结束Fragment
	 */
	private void executeCrop() {
		// Single-crop save: scale, show the result, write it in the background, then finish.
		final Bitmap croppedBitmap = mImgCrop.getCroppedBitmap();
		if (croppedBitmap == null || croppedBitmap.isRecycled()) {
			ToastMaker.showShortToast("裁剪失败，请重试");
			finish();
			return;
		} else {
			// 按目标分辨率重建Bitmap
			Bitmap bitmap = croppedBitmap;
			// Example: a 1080x1080 crop with a 640x640 target is scaled and center-cropped to
			// 640x640.
			if (mDestWidth != 0 && mDestHeight != 0) {
				bitmap = BitmapUtil.scaleAndCenterCrop(new Matrix(), bitmap, mDestWidth, mDestHeight);
			}

			// 保存结束时的步骤状态
			final Matrix matrix = new Matrix();
			matrix.set(mImgCrop.getSuppMatrix());
			final Matrix base = new Matrix();
			base.set(mImgCrop.getBaseMatrix());
			final int rotate = mImgCrop.getDisplayedRotation();

			// 设置裁剪框为刚裁剪的静态图片
			mImgCrop.setCropBitmap(bitmap, true);
			mImgCrop.updateDisplay(true, true);

			// 保存照片
			new AsyncTask<Bitmap, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Bitmap... params) {
					if (ArrayUtil.isEmpty(params)) {
						return false;
					}
					Bitmap bitmap = params[0];
					if (bitmap == null || bitmap.isRecycled()) {
						return false;
					} else {
						getMyActivity().showDialog("保存中...");
						OutputStream outputStream = null;
						try {
							// The destination path is opened as a file Uri through the
							// ContentResolver.
							Uri newUri = Uri.fromFile(new File(mDestPath));
							if (mContentResolver == null) {
								mContentResolver = getParentActivity().getContentResolver();
							}
							outputStream = mContentResolver.openOutputStream(newUri);
							if (outputStream != null) {
                                return bitmap.compress(mOutputFormat, QUALITY, outputStream);
                            }
						} catch (IOException ex) {
							ex.printStackTrace();
							return false;
						} finally {
							try {
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}

						return true;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// The selection screen is refreshed only after a successful write, but the
					// fragment closes either way.
					getMyActivity().dismissDialog();
					if (result) {
						getMyActivity().refreshSelectedPhoto(mOrgPath, mDestPath, matrix, rotate, base);
					}
					finish();
				}
			}.execute(bitmap);
		}
	}


	/**
	 * Copy of everything one background save needs, so the save does not depend on later changes
	 * to the fragment's fields.
	 */
	public class CropMission
	{
		public final int width;
		public final int height;
		public final String orgPath;
		public final String destPath;
		public final Bitmap initCropBm;
		public final Matrix cropMatrix;
		public final Matrix baseMatrix;
		public final int rotate;

		public CropMission(int width, int height, String orgPath, String destPath,
						   Bitmap initCropBm, Matrix cropMatrix, int rotate, Matrix baseMatrix)
		{
			this.width = width;
			this.height = height;
			this.orgPath = orgPath;
			this.destPath = destPath;
			this.initCropBm = initCropBm;
			this.cropMatrix = cropMatrix;
			this.baseMatrix = baseMatrix;
			this.rotate = rotate;
		}
	}

	/**
	 * 将异步裁剪操作放到后台线程池（线程数为 {@link #MAX_CROP_MISSION_AT_ONE_TIME} 的线程池）
	 */
	ThreadPoolExecutor mExecutor =
			new ThreadPoolExecutor(MAX_CROP_MISSION_AT_ONE_TIME, MAX_CROP_MISSION_AT_ONE_TIME, 1, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<Runnable>(MAX_CROP_MISSION_AT_ONE_TIME));

	{
		// Idle threads exit after the keep-alive time.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Missions that have been submitted to mExecutor and have not finished. Each add happens under
	 * the mWaitingQueue lock, either after a size check or after the runnable removes its own
	 * mission, which keeps the size at or below MAX_CROP_MISSION_AT_ONE_TIME.
	 */
	LinkedBlockingQueue<CropMission> mCroppingQueue = new LinkedBlockingQueue<CropMission>();

	// 等待保存图片队列
	LinkedBlockingQueue<CropMission> mWaitingQueue = new LinkedBlockingQueue<CropMission>();

	/**
	 * Sets the pool's core and maximum thread counts, its queue capacity, and the number of
	 * missions that can run at once.
	 */
	static final int MAX_CROP_MISSION_AT_ONE_TIME = 2;

	/**
	 * Saves one mission on a pool thread, then passes the next waiting mission, if any, to the
	 * executor.
	 */
	public class CropRunnable implements Runnable
	{
		public CropMission mParams;

		@Override
		public void run()
		{
			try
			{
				// 没裁剪图片直接放弃
				if (mParams.initCropBm == null || mParams.initCropBm.isRecycled())
				{
					return;
				}
				Bitmap bitmap = mParams.initCropBm;
				// Scales only when both target sizes are non-zero, in the same way as executeCrop.
				if (mParams.width != 0 && mParams.height != 0)
				{
					bitmap = BitmapUtil.scaleAndCenterCrop(new Matrix(), bitmap, mParams.width, mParams.height);
				}

				// 保存照片
				OutputStream outputStream = null;
				try
				{
					Uri newUri = Uri.fromFile(new File(mParams.destPath));
					if (mContentResolver == null)
					{
						mContentResolver = getParentActivity().getContentResolver();
					}
					outputStream = mContentResolver.openOutputStream(newUri);
					if (outputStream != null)
					{
						if (!bitmap.compress(mOutputFormat, QUALITY, outputStream))
						{
							return;
						}
					}
				} finally
				{
					try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
				// 刷新选择照片界面显示
				getMyActivity().refreshSelectedPhoto(mParams.orgPath, mParams.destPath, mParams.cropMatrix,
						mParams.rotate, mParams.baseMatrix);

			} catch (Exception e)
			{
				// 保存失败时忽略，继续处理队列
			} finally
			{
				// The mission is removed first, so a check made while it waits for the next lock
				// already sees it gone.
				synchronized (mCroppingQueue)
				{
					mCroppingQueue.remove(mParams);
				}
				synchronized (mWaitingQueue)
				{
					// The next waiting mission, if any, takes this mission's place, so the number
					// running stays the same.
					CropMission nextMission = mWaitingQueue.poll();
					if (nextMission != null)
					{
						mCroppingQueue.add(nextMission);

						CropRunnable target = new CropRunnable();
						target.mParams = nextMission;
						mExecutor.execute(target);
					} else if (mWaitToFinish)
					{
						// finish() touches views, so it is posted to the UI thread.
						getParentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mWaitToFinish)
								{
									// finish() returns early while the flag is set, so the flag
									// must be cleared before calling it.
									mWaitToFinish = false;
									finish();
								}
							}
						});
					}
				}

				Logger.getDefaultLogger().info(TAG, String.format("end mission %s: run:%d wait:%d", mParams.orgPath, mCroppingQueue
						.size(), mWaitingQueue.size()));
			}
		}
	}

	/**
	 * Decodes a down-sampled copy of the file, sets the crop frame size, and scales the image up
	 * if it is smaller than the frame. Returns null on any exception.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		Bitmap resultBm = null;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// The first decode reads only the image bounds, without allocating pixels.
			newOpts.inJustDecodeBounds = true;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//使用16位色解码
			BitmapFactory.decodeFile(srcPath, newOpts);
			newOpts.inJustDecodeBounds = false;
			float w = newOpts.outWidth;
			float h = newOpts.outHeight;

			Logger.getDefaultLogger().info("crop", "src size: w=" + w + ", h=" + h);

			float maxSize = DEST_WIDTH;
			// Example: a 4000-pixel-wide source gives 4000 / 640 = 6, and the decoder may round
			// this down to a power of two.
			int be = (int) (w / maxSize);
			if (be < 1.0) {
				be = 1;
			}
			newOpts.inSampleSize = be;// 设置采样率
			resultBm = BitmapFactory.decodeFile(srcPath, newOpts);
			
			float bmw = resultBm.getWidth();
			float bmh = resultBm.getHeight();
			Logger.getDefaultLogger().info("crop", "decoded size: w=" + bmw + ", h=" + bmh);

			float cropFrameW, cropFrameH;
			cropFrameW = cropFrameH = ScreenAdapter.getInstance(getParentActivity()).widthPixels;
			// 默认使用为屏幕宽度，仅当目标分辨率高度小于宽度时使用等比缩窄
			if (mDestWidth != 0 && mDestHeight != 0 && mDestHeight < mDestWidth) {
				// The frame starts as a square of the screen width and is only narrowed for wide
				// targets. Example: 1080 wide with a 640x480 target gives 810.
				cropFrameH = cropFrameW * ((float) mDestHeight / mDestWidth);
			}
			// 设置裁剪框大小
			mImgCrop.setCropRectWidth((int) cropFrameW);
			mImgCrop.setCropRectHeight((int) cropFrameH);
			// 图片比裁剪框小时,需要放大(取较大的缩放比)
			float sx = bmw < cropFrameW ? cropFrameW / bmw : 1;
			float sy = bmh < cropFrameH ? cropFrameH / bmh : 1;
			// Uses the larger factor for both axes so the image covers the frame in both
			// directions. Example: 500x400 in a 1080 frame gives 2.16 and 2.7, so both become 2.7.
			if (sx > sy) {
				sy = sx;
			} else {
				sx = sy;
			}
			Matrix scaleMatrix = null;
			// Scales up only. Images already at least as large as the frame are kept at their
			// decoded size.
			if (sx > 1) {
				scaleMatrix = new Matrix();
				scaleMatrix.postScale(sx, sy);
			}

			if (scaleMatrix != null) {
				resultBm = Bitmap.createBitmap(resultBm, 0, 0, resultBm.getWidth(), resultBm.getHeight(), scaleMatrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultBm = null;
		}
		return resultBm;
	}

	/**
	 * 裁剪提示框初始化
	 */
	private void initTvPopInfo(Context context, int margin)
	{
		mTvPopInfo = new TextView(context);
		mTvPopInfo.setGravity(Gravity.CENTER);
		mTvPopInfo.setTextColor(context.getResources().getColor(R.color.psres_select_pic_cpl));
		mTvPopInfo.setTextSize(15);
		mTvPopInfo.setBackgroundResource(R.drawable.phoneshow_yellow_box_arrow_up);
		mTvPopInfo.setText(R.string.pop_info_crop_image);
		// A negative margin falls back to the bottom of the crop frame.
		margin = margin < 0 ? mImgCrop.getCropFrameRect().bottom : margin;
		mLpOfTvPopInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the hint at the top of cropGroup, pushed down by the margin and centered
		// horizontally.
		mLpOfTvPopInfo.addRule(RelativeLayout.ALIGN_TOP, R.id.cropGroup);
		mLpOfTvPopInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLpOfTvPopInfo.setMargins(0, margin, 0, 0);
	}
	
	/**
	 * 显示裁剪提示框
	 */
	private void showTvPopInfo(Activity activity, int margin)
	{
		
		if(activity.isFinishing()){
			return;
		}
		// Lets the two animation listeners keep alternating until hideTvPopInfo sets the flag.
		isStop = false;
		
		// Both animations are loaded once and call back to each other, which makes the hint sway
		// back and forth.
		if (leftRightAnimation == null) {
			leftRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.phonwshow_translate_left_right);
			LeftRightListener leftRightListener = new LeftRightListener();
			leftRightAnimation.setAnimationListener(leftRightListener);
		}
		if(rightLeftAnimation == null){
			rightLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.phonwshow_translate_right_left);
			RightLeftListener rightLeftListener = new RightLeftListener();
			rightLeftAnimation.setAnimationListener(rightLeftListener);
		}

		if (mTvPopInfo == null)
		{
			// The hint view is built once and added to the root. Later calls only make it visible
			// again.
			initTvPopInfo(activity.getApplicationContext(), margin);
			mCropRootView.addView(mTvPopInfo, mLpOfTvPopInfo);
			mTvPopInfo.setVisibility(View.VISIBLE);
			mCropRootView.invalidate();
		} else
		{
			mTvPopInfo.setVisibility(View.VISIBLE);
		}
		
		mTvPopInfo.startAnimation(leftRightAnimation);
		
		// Hides the hint after 2 seconds.
		mTvPopInfo.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						hideTvPopInfo(getParentActivity());
					}
				}, 2 * 1000);
		mIsTvPopInfoShown = true;

	}
	
	/**
	 * 隐藏裁剪提示框
	 */
	private void hideTvPopInfo(Activity activity)
	{
		if(activity.isFinishing()){
			return;
		}
		
		// Stops the alternation: the next animation end calls hideTvPopInfo instead of starting
		// the other animation.
		isStop = true;
		
		// Only acts after showTvPopInfo has created the view, so mTvPopInfo is not null here.
		if (mIsTvPopInfoShown)
		{
			mTvPopInfo.clearAnimation();
			if (View.GONE != mTvPopInfo.getVisibility())
			{
				mTvPopInfo.setVisibility(View.GONE);
			}
			mIsTvPopInfoShown = false;
		}
	}

	/**
	 * Starts the right-to-left animation when this one ends, or hides the hint once isStop is set.
	 */
	class LeftRightListener implements Animation.AnimationListener {
		//动画的结束
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!isStop) {
				mTvPopInfo.startAnimation(rightLeftAnimation);
			} else {
				hideTvPopInfo(getParentActivity());
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Mirror of LeftRightListener: starts the left-to-right animation next, or hides the hint once
	 * isStop is set.
	 */
	class RightLeftListener implements Animation.AnimationListener {
		//动画的结束
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!isStop) {
				mTvPopInfo.startAnimation(leftRightAnimation);
			} else {
				hideTvPopInfo(getParentActivity());
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Log tag used by initCropPhoto and CropRunnable.
	 */
	private static final String TAG = CropImageFragment.class.getSimpleName();

}
