/*
 * Renders a phone show as a square view in either preview or incoming-call mode. initAndPlay first
 * resolves a NetShowBean: for calls with no bean it tries the cloud show for the number, then the
 * local show if that is enabled. It then builds the child views for a video or a picture
 * slideshow, and in call mode adds the number, the location, a close button and a report panel,
 * then starts playback. Video plays muted through a MediaPlayer bound to a TextureView surface.
 * Background audio plays only in preview mode, either from a file through mAudioPlayer or streamed
 * through StreamAudioPlayer while being cached. Ring broadcasts, detail back/show calls and detach
 * pause, resume or release these players, and unInit returns the view to its empty state for
 * reuse.
 */
package com.iflytek.phoneshow.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.RandomUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.common.util.log.Logger;
import com.iflytek.helper.BroadcastUtils;
import com.iflytek.helper.ThreadChecker;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.module.display.DisplayNetShowFetcher;
import com.iflytek.phoneshow.module.display.NetPhoneShowStatus;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.services.AddBlackListManager;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshowbase.R;
import com.iflytek.player.MediaPlayerUtils;
import com.iflytek.player.streamplayer.StreamAudioPlayer;
import com.iflytek.views.SquareFrameLayout;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * 用于展示来电秀的控件，支持预览和来电展示两种模式
 * 
 * initAndPlay添加BGM
 */
public class ThemeShowView extends SquareFrameLayout {

	private static final String TAG = "ThemeShowView";

	/**
	 * Mode values accepted by setMode; any other value makes initAndPlay throw
	 * IllegalArgumentException.
	 */
	public static final int MODE_PREVIEW = 0;
	public static final int MODE_CALL_SHOW = 1;

	/**
	 * Content kinds; playType picks which child view initAndPlay builds, which play method runs
	 * and what onDetachedFromWindow releases.
	 */
	public static final int PLAY_TYPE_NONE = 0;
	public static final int PLAY_TYPE_VIDEO = 1;
	public static final int PLAY_TYPE_PICS = 2;
	public static final int PLAY_TYPE_GIF = 3;

	private boolean inited = false;
	/**
	 * True between an action.phone.ring broadcast and the next onPhoneOff, so repeated ring
	 * broadcasts neither pause twice nor clear needResume.
	 */
	private boolean isPhoneOn = false;

	private int mMode = 0;
	private SimpleDraweeView mGifImageView;
	private SliderLayout mSliderlayout;
	private TextureView mVideoView;
	/**
	 * Counts retries after the media error (1, Integer.MIN_VALUE); retries stop once it reaches 5,
	 * and onCompletion resets it to 0.
	 */
	private int time = 0;

	/**
	 * Set when the show came from the cloud lookup; only then does initAndPlay add the report
	 * panel and its toggle button.
	 */
	private boolean isNetShow;
	/**
	 * Selects which audio player the ring, resume and detail calls act on: the StreamAudioPlayer
	 * when true, mAudioPlayer when false.
	 */
	private boolean isStreamPlayer;

	/**
	 * Width the labels were last scaled for; -1 forces scaling on the first layout, and later
	 * layouts at the same width skip the work.
	 */
	private int lastWidth = -1;

	/**
	 * 联系人的简要信息,仅用于来电展示模式,预览模式不显示
	 */
	private TextView mPhoneNumberTxv;
	private TextView mPhoneNumberLocationTxv;
	private ImageButton mCloseBtn;
	private ImageButton mBlackListBtn;
	private View mBlackContent;
	private View mAddBlackList;
	private View mReportView;

	/**
	 * Set once the failure toast is shown and never cleared here, so that toast appears at most
	 * once for the life of this view.
	 */
	private boolean hasToast = false;

	// 多图、转场用的
	private final List<SliderLayout.Transformer> mSliderTransformerList = new ArrayList<SliderLayout.Transformer>();

	public ThemeShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemeShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeShowView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rescales the call-mode labels after each layout, since this view's width may differ from
		// the screen width.
		super.onLayout(changed, left, top, right, bottom);

		updateWidgetUI();
	}

	/**
	 * 根据屏幕大小调控件的大小和位置
	 * 
	 */
	private void updateWidgetUI() {
		if (mMode == MODE_CALL_SHOW) {
			int width = getWidth();
			Context context = getContext();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// Scales text and margins by the view's share of the screen width. For example, width
			// 540 on a 1080 screen gives 0.5, so the number becomes 14sp with a 24dp bottom margin
			// and the location 8sp with a 12dp bottom margin.
			float ratio = (float) width / (float) screenWidth;
			// A ratio of 0 means the view has no width yet, and scaling then would give zero-size
			// text.
			if (ratio > 0 && lastWidth != width) {
				lastWidth = width;

				mPhoneNumberTxv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28 * ratio);
				FrameLayout.LayoutParams lp = (LayoutParams) mPhoneNumberTxv.getLayoutParams();
				lp.bottomMargin = AppUtil.dipToPx(getContext(), 48.0f * ratio);
				mPhoneNumberTxv.setLayoutParams(lp);

				mPhoneNumberLocationTxv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * ratio);
				lp = (LayoutParams) mPhoneNumberLocationTxv.getLayoutParams();
				lp.bottomMargin = AppUtil.dipToPx(getContext(), 24.0f * ratio);
				mPhoneNumberLocationTxv.setLayoutParams(lp);
			}
		}
	}

	/**
	 * 先初始化，只更新UI
	 * 
	 * 按照云端秀--本地秀的顺序查找
	 * 
	 * filePath 可空 location 可空
	 * 
	 * @param mode
	 *            MODE_PREVIEW：预览，不来电的展示 MODE_CALL_SHOW：来电展示
	 * @param filePath
	 *            文件路径，是绝对路径 相当于BGM
	 * @param showBean
	 *            对应的bean，由云端下载
	 * @param phoneNum
	 *            来电号码
	 * @param location
	 *            来电归属地
	 * @return 是否开始播放
	 */
	public boolean initAndPlay(final int mode, final String filePath, NetShowBean showBean, final String phoneNum, final String location,
			View.OnClickListener closeListener, View.OnClickListener addBlackListLis) {
		Context context = getContext();

		// A caller-supplied bean is used as is; only call mode without a bean looks up a show for
		// the incoming number.
		if (showBean == null && mode == MODE_CALL_SHOW) {
            NetPhoneShowStatus netPhoneShowStatus = DisplayNetShowFetcher.queryNetShow(context, phoneNum);
            if (netPhoneShowStatus.errorCode == 0) {//找到了云端的秀
                Logger.getDefaultLogger().error("展示", "找到了对应的秀了");
                isNetShow = true;
                showBean = netPhoneShowStatus.netShowBean;
            }

            //没有找到秀的时候才去找本地秀
			if (showBean == null) {
                // Logs an analytics event in the branch where no cloud show was found, before
                // trying the local show.
                AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), "1005", null,
                        null, null, phoneNum, "7", "62", 0, null);
				PhoneShowSettings settings = PhoneShowSettings.getInstance(context);
				// The local show is used only when its setting is on; otherwise showBean stays
				// null and the method returns false below.
				if (settings.isLocalShowOn()) {
					showBean = UserManager.getInstance(context).getLocalShowIfExists();// 获取本地的秀
				}
			}
		}

		// Nothing to show: log and return false before any mode, receiver or child view is set up.
		if (showBean == null) {
            AnalyseEventPlatformManager.logEvent(PhoneShowAPIImpl.getApplicationContext(), "1005", null,
                    null, null, phoneNum, "7", "64", 0, null);
			return false;
		}
		// The mode must be set before registerReceiver and the play and setter methods, which all
		// branch on mMode.
		setMode(mode);
		// 来电的时候后台处理电话状态
		registerReceiver(context, mode, filePath);

		// Background audio is kept only in preview mode; in call mode audioFile stays null, so
		// playAudio does nothing.
		if (mode == MODE_PREVIEW) {
			this.audioFile = filePath;
			mAudioPlayer = new MediaPlayer();
		}

		files = new ArrayList<String>();

		// resType "1" selects video; every other value is treated as a picture slideshow.
		if ("1".equals(showBean.resType)) {
			playType = PLAY_TYPE_VIDEO;
		} else {
			playType = PLAY_TYPE_PICS;
		}

		// 将所有的文件名保存到List中
		String[] resFiles = NetShowBean.splitFileName2(showBean.fileName);

		// Names split from fileName win and the bean's url list is the fallback. If both are
		// empty, files stays empty and the method returns false at the end.
		if (ArrayUtil.isNotEmpty(resFiles)) {
			for (String fileName : resFiles) {
				files.add(fileName);
			}
		} else if (showBean.url != null) {
			files.addAll(showBean.url);
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (playType == PLAY_TYPE_GIF) {
			mGifImageView = new SimpleDraweeView(context);
			mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(mGifImageView, lp);
		} else if (playType == PLAY_TYPE_PICS) {
			// Transitions that onNextItemAppear picks from at random on each slide change.
			mSliderTransformerList.add(SliderLayout.Transformer.Accordion);

			mSliderTransformerList.add(SliderLayout.Transformer.Default);

			mSliderTransformerList.add(SliderLayout.Transformer.DepthPage);

			mSliderTransformerList.add(SliderLayout.Transformer.Fade);

			mSliderTransformerList.add(SliderLayout.Transformer.RotateDown);
			mSliderTransformerList.add(SliderLayout.Transformer.RotateUp);

			mSliderTransformerList.add(SliderLayout.Transformer.Stack);
			mSliderTransformerList.add(SliderLayout.Transformer.Tablet);
			mSliderTransformerList.add(SliderLayout.Transformer.ZoomIn);
			mSliderTransformerList.add(SliderLayout.Transformer.ZoomOut);
		} else if (playType == PLAY_TYPE_VIDEO) {
			// Adds the TextureView and the shade; the MediaPlayer itself is created once the
			// surface becomes available.
			initVideo(context, lp);
		}
		// 12dp
		int p12dp = AppUtil.dipToPx(context, 12.0f);
		// 75dp
		int p75dp = AppUtil.dipToPx(context, 75f);
		// Call mode overlays the number, location and close button. The close button starts
		// invisible until updateUIWithMode shows it when playback starts.
		if (mode == MODE_CALL_SHOW) {

			mPhoneNumberTxv = new TextView(context);
			mPhoneNumberTxv.setTextColor(Color.WHITE);
			mPhoneNumberTxv.setShadowLayer(2.0f, 2.0f, 5.0f, Color.BLACK);
			mPhoneNumberTxv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
			LayoutParams lp_phonenum = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_phonenum.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			lp_phonenum.bottomMargin = AppUtil.dipToPx(context, 48.0f);
			addView(mPhoneNumberTxv, lp_phonenum);

			mPhoneNumberLocationTxv = new TextView(context);
			mPhoneNumberLocationTxv.setTextColor(Color.WHITE);
			mPhoneNumberLocationTxv.setShadowLayer(2.0f, 2.0f, 3.0f, Color.BLACK);
			mPhoneNumberLocationTxv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			LayoutParams lp_location = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_location.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			lp_location.bottomMargin = AppUtil.dipToPx(context, 24.0f);
			addView(mPhoneNumberLocationTxv, lp_location);

			mCloseBtn = new ImageButton(context);
			mCloseBtn.setVisibility(View.INVISIBLE);
			LayoutParams lp_close = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mCloseBtn.setBackgroundDrawable(null);
			mCloseBtn.setImageResource(R.drawable.phoneshow_ic_fork_nomal);
			lp_close.gravity = Gravity.RIGHT | Gravity.TOP;
			mCloseBtn.setPadding(p12dp, p12dp, p12dp, p12dp);
			mCloseBtn.setOnClickListener(closeListener);
			addView(mCloseBtn, lp_close);

			// These setters check mMode, so they must run after setMode above.
			setPhoneNumber(phoneNum);
			setPhoneNumberLocation(location);
		}

		// initSlider放在后面
		if (playType == PLAY_TYPE_PICS) {
			// initSlider inserts the slider at child index 0, so it is drawn beneath the labels
			// and buttons added earlier.
			initSlider();
		}

		// 这个放在最后，确保消息在上层
		if (showBean != null && mode == MODE_CALL_SHOW && isNetShow) {
			// The report panel and its toggle button are added last so they draw above every other
			// child; they exist only for a cloud show in call mode.
			mBlackContent = LayoutInflater.from(context).inflate(R.layout.phoneshow_report_layout, null, false);
			mAddBlackList = mBlackContent.findViewById(R.id.add_black_list);
			mReportView = mBlackContent.findViewById(R.id.report_res);
			// The add-to-blacklist action captures the incoming number; getAddToBlackListListener
			// decides how it is delivered.
			mAddBlackList.setOnClickListener(getAddToBlackListListener(phoneNum));
			mReportView.setOnClickListener(getReportListener());

			LayoutParams lp_black_content = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp_black_content.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			// The panel sits 75dp above the bottom edge, clear of the toggle button placed 12dp
			// above that edge.
			lp_black_content.bottomMargin = p75dp;
			lp_black_content.rightMargin = p12dp;
			addView(mBlackContent, lp_black_content);

			mBlackListBtn = new ImageButton(context);
			mBlackListBtn.setVisibility(View.VISIBLE);
			LayoutParams lp_black_list = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mBlackListBtn.setBackgroundDrawable(null);
			mBlackListBtn.setImageResource(R.drawable.psres_icon_jb);
			lp_black_list.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp_black_list.bottomMargin = p12dp;
			// The button toggles the panel between visible and gone.
			mBlackListBtn.setOnClickListener(userActionListener());
			addView(mBlackListBtn, lp_black_list);
		}

		inited = true;

		boolean ret = false;
		if (ArrayUtil.isEmpty(files)) { // 文件列表为空
			ret = false;
		} else if (playType == PLAY_TYPE_VIDEO) {
            // While the detail screen is backed out, audio is not started; marking the stream
            // player lets onDetailShow start it later through playAudio.
            if(!isViewBack){
                Logger.getDefaultLogger().error("devlog", "playAudio");
                playAudio(audioFile);
            } else{
                isStreamPlayer = true;
            }
			// Only the first file is played as the video.
			ret = playVideo(files.get(0));
		} else if (playType == PLAY_TYPE_PICS) {
			// Slides change every 2000ms with a 2000ms transition; audioFile is null outside
			// preview mode.
			ret = playMultiImage(files, 2000, 2000, audioFile, true);
		} else if (playType == PLAY_TYPE_GIF) {
			ret = playSingleImage(files.get(0), audioFile, true);
		}
		// For video this can be true before the surface exists, since playback is then only
		// scheduled.
		return ret;
	}

	/**
	 * Removes all children and returns the fields to their initial state so initAndPlay can build
	 * a new show in this view.
	 */
	public void unInit() {
		removeAllViews();

		mMode = 0;
		time = 0;
		lastWidth = -1;
		isNetShow = false;

		mPhoneNumberTxv = null;
		mPhoneNumberLocationTxv = null;
		mCloseBtn = null;
		mBlackListBtn = null;
		mSliderlayout = null;

		mSliderTransformerList.clear();

		mGifImageView = null;
		mVideoView = null;
		mVideoPaused = false;
		shadeView = null;
		mInitedAutoPlay = false;

		playType = PLAY_TYPE_NONE;
		files = null;
		this.audioFile = null;

		// stop and release sit in separate try blocks so release still runs when stop throws in
		// the player's current state.
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
			}
			mMediaPlayer = null;
		}
		if (mAudioPlayer != null) {
			try {
				mAudioPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mAudioPlayer.release();
			} catch (Exception e) {
			}
			mAudioPlayer = null;
		}
		if (streamAudioPlayer != null) {
			streamAudioPlayer.stop();
			streamAudioPlayer.release();
			streamAudioPlayer = null;
		}
		if (mSliderTransformerList != null) {
			mSliderTransformerList.clear();
		}
	}

	/**
	 * Builds the video surface and a shade overlay. Playback waits for onSurfaceTextureAvailable,
	 * which creates or rebinds mMediaPlayer to the new surface.
	 */
	private void initVideo(Context context, ViewGroup.LayoutParams lp) {
		mVideoView = new TextureView(context);
		mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
				// The player renders into this surface, so it is released with it; the next
				// available surface creates a fresh player.
				if (null != mMediaPlayer) {
					try {
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
						Logger.getDefaultLogger().error("surfaceDestroyed", "release");
					} catch (Exception e) {
						Logger.getDefaultLogger().error("Exception", e.toString());
					}
				}

				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
				try {
					// An existing player is rebound to the new surface and restarted if
					// mVideoPaused was set.
					if (null != mMediaPlayer) {
						mMediaPlayer.setSurface(new Surface(arg0));
						if (mVideoPaused) {
							mMediaPlayer.start();
						}

					} else {
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setSurface(new Surface(arg0));
					}

					String filePath = files.get(0);
					// Playback requested before the surface existed starts now, because
					// playVideo(String) set mInitedAutoPlay.
					if (mInitedAutoPlay) {
						playVideo(filePath);
					}

				} catch (Throwable e) {

				}

			}
		});
		addView(mVideoView, lp);

		// The shade covers the video until the player is prepared or reports an error.
		shadeView = LayoutInflater.from(context).inflate(R.layout.phoneshow_video_shadow, null);
		addView(shadeView, lp);
	}

	/**
	 * Replaces any previous slider with one that ignores touch and by default cycles every 5s with
	 * 1s transitions; playMultiImage later overrides both values.
	 */
	private void initSlider() {
		Context context = getContext();
		if ((mSliderlayout != null) && (mSliderlayout.getParent() != null)) {
			removeView(mSliderlayout);
		}
		mSliderlayout = new SliderLayout(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// The slides take no touch, so the user cannot page them.
				return false;
			}
		};
		mSliderlayout.setBackgroundResource(R.drawable.preview_bg);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSliderlayout.setSliderTransformDuration(1000, null);
		mSliderlayout.setDuration(5 * 1000);
		mSliderlayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		// 默认的
		mSliderlayout.setPresetTransformer(SliderLayout.Transformer.Default);
		mSliderlayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

		mSliderlayout.setCustomAnimation(new com.daimajia.slider.library.Animations.BaseAnimationInterface() {

			@Override
			public void onPrepareNextItemShowInScreen(View view) {
			}

			@Override
			public void onPrepareCurrentItemLeaveScreen(View view) {
			}

			@Override
			public void onNextItemAppear(View view) {
				// 每次切换随机选一种转场效果
				SliderLayout.Transformer t = mSliderTransformerList.get(RandomUtils.nextInt(mSliderTransformerList.size() - 1));
				// The transformer chosen here applies to the next slide change.
				mSliderlayout.setPresetTransformer(t);
			}

			@Override
			public void onCurrentItemDisappear(View view) {
			}
		});
		// Index 0 places the slider behind every child added before it.
		addView(mSliderlayout, 0, p);
	}

	/**
	 * Overlay from phoneshow_video_shadow, shown while the video prepares.
	 */
	private View shadeView;

	/**
	 * Set when the video player was playing at detach or release, so a rebound surface restarts
	 * it.
	 */
	private boolean mVideoPaused;
	/**
	 * Set once video playback has been requested; tells onSurfaceTextureAvailable to call
	 * playVideo when the surface arrives later.
	 */
	private boolean mInitedAutoPlay;
	/**
	 * Muted video player; null until a surface is available and again after release.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Starts the video now if the player exists. Otherwise it records the request for
	 * onSurfaceTextureAvailable, hides the shade and returns true.
	 */
	private boolean playVideo(String videoFile) {
		updateUIWithMode();
		
		shadeView.setVisibility(VISIBLE);
		boolean result = true;
		if (mMediaPlayer != null) {
			result = playVideo(videoFile, true);
		} else {
			mInitedAutoPlay = true;
			shadeView.setVisibility(View.GONE);
		}
		return result;
	}

	/**
	 * Resets the player and plays videoFile muted. With loop true a cached copy is used if
	 * present, and completion restarts the same file so the video repeats.
	 */
	private boolean playVideo(final String videoFile, boolean loop) {
		try {
			mMediaPlayer.reset();
			boolean result = true;
			String filePath = videoFile;
			if (loop) {
				// The cached copy is named UrlFileNameHelper.getFileName plus ".mp4" in the
				// download directory and is used only if it is a readable file over 100 bytes;
				// otherwise the original path or URL is played.
				if (StringUtils.shouldCache(videoFile, true)) {
					// 检查文件是否已经缓存
					String hashcode = UrlFileNameHelper.getFileName(videoFile) + ".mp4";
					File cacheFile = new File(CacheDirManager.getInstance().getDownloadDir(), hashcode);
					if (cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 100 && cacheFile.canRead()) {
						filePath = cacheFile.getAbsolutePath();
					}
				}
			}
			mMediaPlayer.setDataSource(filePath);
			// The video is muted; any sound comes from the separate audio player.
			mMediaPlayer.setVolume(0, 0);

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMediaPlayer.start();
					shadeView.setVisibility(View.GONE);
				}
			});

			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// This error retries with loop false, which skips the cache lookup and plays
					// videoFile directly. After five retries the same error falls to the toast
					// branch.
					if (what == 1 && extra == Integer.MIN_VALUE && time < 5) {
						try {
							time = time + 1;
							playVideo(videoFile, false);
						} catch (Exception e) {
						}
					} else if ((what == -38 && extra == 0) || (what == 1 && extra == -19)) {
						// mediaplayer返回了-38或-19错误，不予提示用户。
					} else {
						if (!hasToast) {
							ToastMaker.showShortToast("视频播放失败!");
							hasToast = true;
						}
					}
					shadeView.setVisibility(View.GONE);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion.
					return true;
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// A finished pass clears the retry count and restarts with loop true, which
					// repeats the cache lookup.
					time = 0;
					playVideo(videoFile, true);
				}
			});
			// Preparation is asynchronous and start happens in onPrepared, so the return value
			// only says the source was accepted.
			mMediaPlayer.prepareAsync();
			mVideoPaused = false;
			mInitedAutoPlay = true;
			return result;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when any setup call throws; the caller receives false.
		return false;
	}
	
	/**
	 * Reveals the call-mode overlays, including the close button that starts invisible; preview
	 * mode creates none of these views.
	 */
	private void updateUIWithMode(){
		if(mMode == MODE_CALL_SHOW){
			mCloseBtn.setVisibility(View.VISIBLE);
			mPhoneNumberTxv.setVisibility(View.VISIBLE);
			mPhoneNumberLocationTxv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @param path
	 *            文件路径，可以是绝对路径，也可以是URL路径
	 * @param audioFile
	 *            背景音乐，可空
	 * @return
	 */
	private boolean playSingleImage(String path, String audioFile, boolean loop) {
		updateUIWithMode();
		
		mGifImageView.setVisibility(View.VISIBLE);
		// Paths without an http or https prefix load as local files; this check is case-sensitive,
		// unlike the one in playMultiImage.
		if (!path.startsWith("http://") && !path.startsWith("https://")) { // 不是网络的
			com.daimajia.slider.library.image.FrescoUtils.setImageFile(mGifImageView, new File(path));
		} else { // 网络路径
			com.daimajia.slider.library.image.FrescoUtils.setAnimatedUrl(mGifImageView, path);
		}
		// playAudio itself also returns early outside preview mode.
		if (!TextUtils.isEmpty(audioFile)) { // 音频播放
			playAudio(audioFile);
		}
		return true;
	}

	private boolean playMultiImage(List<String> files, int transformDuration, int duration, String audioFile,
			boolean loop) {
		updateUIWithMode();
		
		// Clears slides left by any earlier call before adding one slide per path.
		mSliderlayout.removeAllSliders();
		for (String path : files) {
			BaseSliderView sliderView = new com.daimajia.slider.library.SliderTypes.DefaultSliderView(getContext());
			// The scheme test is case-insensitive, so an upper-case HTTP prefix also loads from
			// the network.
			if (!path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("https://")) {
				File file = new File(path);

				sliderView.image(file);
				sliderView.setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
			} else { // 网络路径
				sliderView.image(path);
				sliderView.setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
			}
			mSliderlayout.addSlider(sliderView);
		}

		if (transformDuration >= 0) {// 动画时间，不能太久，
			mSliderlayout.setSliderTransformDuration(transformDuration, null);
		}

		if (duration >= 500) {// 时间间隔至少500毫秒
			mSliderlayout.setDuration(duration);
		}

		// 不显示底部的点点
		mSliderlayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		// A single slide stays static. With two or more the slider cycles, using duration when it
		// is at least 500ms and 5000ms otherwise; for example, 2000 from initAndPlay gives a
		// 2000ms delay and interval.
		if (files.size() > 1) {
			long cycle = duration >= 500 ? duration : 5 * 1000; // the interval set above or in initSlider
			mSliderlayout.startAutoCycle(cycle, cycle, true);
		}
		// 播放音乐
		if (!TextUtils.isEmpty(audioFile)) {
			playAudio(audioFile);
		}
		return true;
	}

	/**
	 * Background audio path or URL. It is set only in preview mode and reused to restart playback
	 * after a ring, a detail show or completion.
	 */
	private String audioFile;
	/**
	 * Preview-only player for cached or non-streamed audio; reset and reused across playAudio
	 * calls.
	 */
	private MediaPlayer mAudioPlayer;

	/**
	 * Player for audio that is streamed while being written to the cache; released and recreated
	 * on each restart.
	 */
	private StreamAudioPlayer streamAudioPlayer;

	/**
	 * Loops audioFile in preview mode. It prefers a cached local copy, otherwise streams a
	 * cacheable source with StreamAudioPlayer while saving it, and otherwise hands the path to
	 * mAudioPlayer.
	 */
	private void playAudio(final String audioFile) {
		if (TextUtils.isEmpty(audioFile) || mMode != MODE_PREVIEW) {
			// 只有预览的时候播放音乐
			return;
		}

		// Stops any previous audio first so only one player sounds at a time.
		stopAudio();
		boolean shouldStream = StringUtils.shouldCache(audioFile, false);
		// 如果已经缓存，需要先判断是否已经缓存好了。
		final String filePath;
		final File destFile = CacheDirManager.getInstance().getAudioFile(audioFile);
		final File cacheFile = CacheDirManager.getInstance().getMp3File(audioFile);
		if (shouldStream) {
			// Cache lookup order is the getAudioFile copy, then the getMp3File copy. Each must be
			// a readable file over 100 bytes, and a hit plays locally instead of streaming.
			if (destFile.exists() && destFile.isFile() && destFile.length() > 100 && destFile.canRead()) { 
				filePath = destFile.getAbsolutePath();
				shouldStream = false;
			} else if (cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 100 && cacheFile.canRead()) {
				filePath = cacheFile.getAbsolutePath();
				shouldStream = false;
			} else {
				filePath = audioFile;
			}
		} else {
			filePath = audioFile;
		}
		if (shouldStream) {
			isStreamPlayer = true;

			streamAudioPlayer = new StreamAudioPlayer(null, getContext());

			// Streams from the original source, since no cache hit was found.
			streamAudioPlayer.openSource(audioFile, 0);
			try {
				final File file = CacheDirManager.getInstance().getAudioFile(audioFile);
				// Stream data goes to the audio file path plus ".tmp", replacing any leftover. It
				// is renamed to the cache path only when the stream ends, so a later playAudio
				// finds the completed copy first.
				File cacheFile2 = new File(file.getAbsolutePath() + ".tmp");
				if (cacheFile2.exists()) {
					cacheFile2.delete();
				}
				final File cacheTmpFile = cacheFile2;

				streamAudioPlayer.setOutputStream(new FileOutputStream(cacheTmpFile));

				streamAudioPlayer.preparedListener = new StreamAudioPlayer.PreparedListener() {

					@Override
					public void onPrepared(StreamAudioPlayer arg0) {
						// The null check covers stopAudio or a detach releasing the player before
						// preparation finished.
						if (streamAudioPlayer != null) {
							streamAudioPlayer.play();
						}

					}
				};

				streamAudioPlayer.completionListener = new StreamAudioPlayer.CompletionListener() {

					@Override
					public void onCompletion(StreamAudioPlayer arg0) {
						// 重新播放
						if (streamAudioPlayer != null) {
							try {
								streamAudioPlayer.stop();
								streamAudioPlayer.release();
								streamAudioPlayer = null;
							} catch (Exception e) {
							}
							// Looping works by calling playAudio again, which also picks up the
							// cache file if the stream has finished saving.
							playAudio(audioFile);
						}
					}
				};

				streamAudioPlayer.streamEndListener = new StreamAudioPlayer.StreamEndListener() {

					@Override
					public void onStreamDataEnd(StreamAudioPlayer arg0) {
						if (cacheTmpFile.exists()) {
							cacheTmpFile.renameTo(file);
						}
					}
				};

				streamAudioPlayer.errorListener = new StreamAudioPlayer.ErrorListener() {

					@Override
					public void onError(StreamAudioPlayer arg0, int arg1, int arg2) {
					}
				};
				streamAudioPlayer.prepareAsync();
			} catch (IOException e) {

			}

		} else {
			try {
				isStreamPlayer = false;
				// mAudioPlayer exists only after a preview-mode initAndPlay and is cleared by
				// detach or destroy; without it nothing plays.
				if (mAudioPlayer == null) {
					return;
				}
				mAudioPlayer.setDataSource(filePath);
				// Looping is handled in onCompletion instead, by restarting through playAudio.
				mAudioPlayer.setLooping(false);
				mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mAudioPlayer.start();
					}
				});

				mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mAudioPlayer.stop();
						// reset returns the player to the idle state so playAudio can set a new
						// data source on it.
						mAudioPlayer.reset();
						playAudio(audioFile);
					}
				});

				mAudioPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * reset keeps mAudioPlayer reusable for the next setDataSource, whereas the stream player is
	 * released and dropped.
	 */
	private void stopAudio() {
		if (mAudioPlayer != null) {
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.stop();
			}
			mAudioPlayer.reset();
		}
		if (streamAudioPlayer != null) {
			streamAudioPlayer.stop();
			streamAudioPlayer.release();
			streamAudioPlayer = null;
		}
	}

	/**
	 * Groups an all-digit number as 3-4-4: a space follows index 2 and every fourth index after
	 * it, so "13812345678" becomes "138 1234 5678". Spaces in the input are removed first and a
	 * trailing space is trimmed.
	 */
	private String formatPhoneNumber(String phoneNum) {
		if (!TextUtils.isEmpty(phoneNum)) {
			StringBuffer sb = new StringBuffer();
			phoneNum = phoneNum.replaceAll(" ", "");
			int len = phoneNum.length();
			for (int i = 0; i < len; i++) {
				sb.append(phoneNum.charAt(i));
				if (i == 2 || (i - 2) % 4 == 0) {
					sb.append(" ");
				}
			}
			phoneNum = sb.toString().trim();
		}
		return phoneNum;
	}

	public void setPhoneNumber(String phoneNum) {
		// Does nothing outside call mode, where the number label is never created.
		if (mMode == MODE_CALL_SHOW) {

			if (!TextUtils.isEmpty(phoneNum)) {
				// Only numbers made of digits alone are regrouped; anything else, such as a
				// leading plus sign, is shown unchanged.
				boolean isMatch = Pattern.compile("[0-9]*").matcher(phoneNum).matches();
				if (isMatch) {
					phoneNum = formatPhoneNumber(phoneNum);
				}
			}
			mPhoneNumberTxv.setText(phoneNum);
		}
	}

	public void setPhoneNumberLocation(String location) {
		if (mMode == MODE_CALL_SHOW) {
			mPhoneNumberLocationTxv.setText(location);
		}
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * Rejects any value other than the two mode constants.
	 */
	private void setMode(int mode) {
		if (mode != MODE_CALL_SHOW && mode != MODE_PREVIEW) {
			throw new IllegalArgumentException("setMode中,mode必须是MODE_CALL_SHOW或者MODE_PREVIEW");
		}

		mMode = mode;
	}

	/**
	 * Stops whatever content is playing and releases both audio players when the view leaves the
	 * window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// 销毁View的时候，要把播放视频和播放图片停止
		if (playType == PLAY_TYPE_VIDEO) {
			try {
				if (null != mMediaPlayer) {
					if (mMediaPlayer.isPlaying()) {
						// Remembers the playing state before the player is released.
						mVideoPaused = true;
					}
				}
			} catch (Exception e) {
			}
			if (null != mMediaPlayer) {
				try {
					MediaPlayerUtils.stopPlayer(mMediaPlayer);
					MediaPlayerUtils.releasePlayer(mMediaPlayer);
					// Clearing the surface listener keeps later surface callbacks from creating a
					// new player for this detached view.
					mVideoView.setSurfaceTextureListener(null);
					mMediaPlayer = null;
				} catch (Exception e) {
				}
			}
		} else if (playType == PLAY_TYPE_GIF) {
			try {
				if (mGifImageView != null) {
					// 设置bitmap为null，让bitmap及时释放掉
					mGifImageView.setImageDrawable(null);
				}
			} catch (Exception e) {
			}
		} else if (playType == PLAY_TYPE_PICS) {
			try {
				if (mSliderlayout != null) {
					// Removes the slides and stops cycling so the slider timer no longer advances.
					mSliderlayout.removeAllSliders();
					mSliderlayout.stopAutoCycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mAudioPlayer != null) {
			try {
				mAudioPlayer.stop();
				mAudioPlayer.release();
				mAudioPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (streamAudioPlayer != null) {
			try {
				streamAudioPlayer.stop();
				streamAudioPlayer.release();
				streamAudioPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDetachedFromWindow();
	}

	public boolean isVideoPlaying() {
		if (playType == PLAY_TYPE_VIDEO) {
			try {
				// isPlaying can throw for a player in a bad state, and that case counts as not
				// playing.
				return null != mMediaPlayer && mMediaPlayer.isPlaying();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Releases the video player only while it is playing and marks it paused; a player that is not
	 * playing is kept.
	 */
	public void releaseVideoPlayer() {
		if (playType == PLAY_TYPE_VIDEO) {
			try {
				if (null != mMediaPlayer) {
					if (mMediaPlayer.isPlaying()) {
						mVideoPaused = true;
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pauses the slideshow's auto cycling; no effect before initSlider or after unInit.
	 */
	public void stopMultImage() {
		if (mSliderlayout != null) {
			mSliderlayout.stopAutoCycle();
		}
	}

	/**
	 * Resumes the slideshow's auto cycling; no effect before initSlider or after unInit.
	 */
	public void startMultImage() {
		if (mSliderlayout != null) {
			mSliderlayout.startAutoCycle();
		}
	}

	/**
	 * 该方法必须保证在UI线程中执行
	 */
	public void onDestroy() {
		// Asserts the caller is on the main thread, then releases all three players and the ring
		// receiver.
		ThreadChecker.assertMainThread("onDestroy方法必须在UI线程中调用");
		MediaPlayerUtils.stopPlayer(mAudioPlayer);
		MediaPlayerUtils.releasePlayer(mAudioPlayer);
		mAudioPlayer = null;

		MediaPlayerUtils.stopPlayer(mMediaPlayer);
		MediaPlayerUtils.releasePlayer(mMediaPlayer);
		mMediaPlayer = null;
		if (streamAudioPlayer != null) {
			streamAudioPlayer.stop();
			streamAudioPlayer.release();
			streamAudioPlayer = null;
		}
		// Besides registerReceiver, this is the only caller that unregisters the ring receiver.
		unRegisterReceiver(getContext());
	}

	/**
	 * 该方法必须保证在UI线程中执行
	 */
	public void onPause() {
		// Only asserts the thread; playback is not paused here.
		ThreadChecker.assertMainThread("onPause方法必须在UI线程中调用");
	}

	/**
	 * 该方法必须保证在UI线程中执行
	 */
	public void onResume() {
		ThreadChecker.assertMainThread("onPause方法必须在UI线程中调用");
	}

	private void registerReceiver(Context context, int mode, String filePath) {

		// Only preview mode with background audio listens for ring broadcasts. An older receiver
		// is dropped first, so at most one is registered.
		if (mode == MODE_PREVIEW && !StringUtils.isBlank(filePath)) {
			unRegisterReceiver(context);
			myBR = new MyBR(this);
			BroadcastUtils.registerReceiver(context, myBR, "action.phone.ring", "action.phone.ring.off");
		}
	}

	private MyBR myBR;

	private void unRegisterReceiver(Context context) {
		if (myBR != null) {
			context.unregisterReceiver(myBR);
			myBR = null;
		}
	}

	/**
	 * Static receiver that forwards the two ring actions to the view it holds.
	 */
	private static class MyBR extends BroadcastReceiver {
		private ThemeShowView view;

		public MyBR(ThemeShowView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastUtils.hasAction(intent)) {
				String str = intent.getAction();
				if ("action.phone.ring".equals(str)) {
					view.onPhoneRing();
				}

				else if ("action.phone.ring.off".equals(str)) {
					view.onPhoneOff();
				}
			}
		}

	}

	/**
	 * Set by onPhoneRing only when a player was actually paused; it tells onPhoneOff to resume
	 * that player instead of restarting audio.
	 */
	private boolean needResume;

	/**
	 * Pauses preview audio on the first ring broadcast; further rings before onPhoneOff are
	 * ignored.
	 */
	public void onPhoneRing() {
		if (!isPhoneOn) {
			needResume = false;
			isPhoneOn = true;
			// 暂停播放音频
			if (isStreamPlayer) {
				if (streamAudioPlayer != null && streamAudioPlayer.isPlaying()) {
					streamAudioPlayer.pause();
					needResume = true;
				}
			} else {
				try {
					if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
						mAudioPlayer.pause();
						needResume = true;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Resumes the player paused by onPhoneRing. If nothing was paused, or resuming mAudioPlayer
	 * throws, audio restarts from the beginning via playAudio.
	 */
	public void onPhoneOff() {
		isPhoneOn = false;

		if (needResume) {
			needResume = false;
			// 恢复播放音频
			if (isStreamPlayer) {
				if (streamAudioPlayer != null) {
					streamAudioPlayer.play();
				}
				return;
			} else {
				try {
					mAudioPlayer.start();
					return;
				} catch (Exception e) {
				}
			}
		}
		playAudio(audioFile);
	}

	/**
	 * 离开详情界面的时候停止音频
	 */
	public void onDetailBack() {
		// isViewBack also stops initAndPlay from starting audio for a video show while the detail
		// screen is away.
		isViewBack = true;
		if (isStreamPlayer) {
			if (streamAudioPlayer != null) {
				try {
					// The stream player is released rather than paused, so onDetailShow must
					// rebuild it through playAudio.
					streamAudioPlayer.stop();
					streamAudioPlayer.release();
					streamAudioPlayer = null;
				} catch (Exception e) {
				}

			}
		} else {
			try {
				if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
					mAudioPlayer.stop();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Restarts audio when the detail screen returns. For mAudioPlayer it first tries start and, if
	 * that throws, falls back to playAudio, which resets and re-prepares the source.
	 */
	public void onDetailShow() {
		isViewBack = false;
		if (isStreamPlayer) {
			playAudio(audioFile);
		} else {
			try {
				mAudioPlayer.start();
			} catch (Exception e) {
				playAudio(audioFile);
			}

		}
	}

	/**
	 * Show content paths or URLs from initAndPlay; index 0 is the video or single image.
	 */
	private List<String> files = null;
	/**
	 * One of the PLAY_TYPE_ constants; PLAY_TYPE_NONE after unInit.
	 */
	private int playType;
    /**
     * True between onDetailBack and onDetailShow.
     */
    private boolean isViewBack = false;

	/**
	 * Reporting only confirms with a toast and hides the panel if it is open.
	 */
	private View.OnClickListener getReportListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastMaker.showShortToast(R.string.report_success);
				if (mBlackContent != null && mBlackContent.getVisibility() == View.VISIBLE) {
					mBlackContent.setVisibility(View.GONE);
				}
			}
		};
	}

	private View.OnClickListener userActionListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mBlackContent != null) {
					if (mBlackContent.getVisibility() == View.VISIBLE) {
						mBlackContent.setVisibility(View.GONE);
					} else {
						mBlackContent.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	/**
	 * Acts only while the panel is visible and hides it first. With valid Wi-Fi the number is
	 * broadcast at once; otherwise it is saved through AddBlackListManager.
	 */
	private View.OnClickListener getAddToBlackListListener(final String phoneNum) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mBlackContent != null && mBlackContent.getVisibility() == View.VISIBLE) {
					mBlackContent.setVisibility(View.GONE);
					boolean isWifiOn = NetworkHelper.isWifiValid(view.getContext());
					if (isWifiOn) {
						sendAddBlackBroadCast(getContext(), phoneNum);
					} else {
						AddBlackListManager.getInstance(view.getContext().getApplicationContext())
								.savaBlackPhoneInfo(phoneNum);
					}
				}
			}
		};
	}

	/**
	 * Receivers of this app must match the action "add.black.list" and read the number from the
	 * extra "add.now".
	 */
	public static void sendAddBlackBroadCast(Context context, String phoneNum) {
		Logger.getDefaultLogger().error("devlog ", "sendAddBlackBroadCast: has extra");
		Intent intent = new Intent();
		intent.setAction("add.black.list");
		intent.putExtra("add.now", phoneNum);
		// setPackage limits delivery to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
