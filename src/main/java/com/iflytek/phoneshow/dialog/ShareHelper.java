/*
 * Sends share content to Weixin sessions, the Weixin circle, Weibo, QQ and QQ Zone through
 * ShareInvoker, and reports the results to an OnShareListener. The constructor starts an
 * asynchronous thumbnail download and a 15-second timer. Until one of them finishes, the Weixin
 * and Weibo share methods only save their arguments in fields, set mNeedShareWx and show a wait
 * dialog. When the thumbnail arrives or the dialog times out, shareToWx replays the saved request
 * according to mShareSubType. Weixin and Weibo success arrives through a registered broadcast, QQ
 * results arrive through per-call callbacks, and onDestroy must be called to unregister the
 * receiver and free the thumbnail.
 */
package com.iflytek.phoneshow.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.StatInfo;
import com.iflytek.phoneshowbase.R;
import com.iflytek.share.ShareConstants;
import com.iflytek.share.ShareInvoker;
import com.iflytek.views.CustomProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 分享辅助类
 */
public class ShareHelper implements DialogInterface.OnCancelListener, ShareInvoker.ShareToWeixinListener,
		CustomProgressDialog.TimeoutListener {

	/**
	 * Sub-types record which public share method shareToWx should replay; they never leave this
	 * class.
	 */
	private static final int SHARESUBTYPE_FRIENDS_AUDIO = 0; // 微信会话
	private static final int SHARESUBTYPE_FRIENDS_WEB = 1; // 微信会话
	private static final int SHARESUBTYPE_CIRCLE_AUDIO = 2; // 朋友圈
	private static final int SHARESUBTYPE_CIRCEL_WEB = 3; // 朋友圈
	private static final int SHARESUBTYPE_WB_WEB = 4; // sina weibo
	private static final int SHARESUBTYPE_WB_AUDIO = 5; // sina weibo

	public static final int SHARE_TYPE_WXFRIENDS = 0;
	public static final int SHARE_TYPE_WXCIRCLE = 1;
	public static final int SHARE_TYPE_SINAWB = 2;
	public static final int SHARE_TYPE_QQFRIENDS = 3;
	public static final int SHARE_TYPE_QQZONE = 4;

	/**
	 * Message code for the thumbnail-load deadline; both this timer and the wait dialog use
	 * LOADWXTHUMB_TIMEOUT, in milliseconds.
	 */
	private static final int LOAD_THUMB_IMG = 10;
	private static final int LOADWXTHUMB_TIMEOUT = 15000;

	/**
	 * Action and extra key that ShareBroadcastReceiver listens for; the extra value selects which
	 * share type is reported as succeeded.
	 */
	public static final String SHARE_SUCCESS_BROADCAST = "share_success_broadcast";
	public static final String KEY_SHARE_ID = "KEY_SHARE_ID";

	private Context mContext;
	private OnShareListener mListener;
	private int mShareType;
	private String mTitle;
	private String mContent;
	private String mDesc;
	private String mWebUrl;
	private String mMusicUrl;
	private ShareBroadcastReceiver mShareReceiver;
	/**
	 * Saved with the other m-fields so that shareToWx can repeat the last deferred request with
	 * the same arguments.
	 */
	private int mShareSubType;
	/**
	 * Downscaled thumbnail from loadShareImg; it stays null if loading fails or times out, and
	 * each share then decodes the bundled icon instead.
	 */
	protected Bitmap mWxThumbBmp = null;
	/**
	 * True once the thumbnail has loaded or its deadline has passed; while it is false, Weixin and
	 * Weibo shares are deferred.
	 */
	private boolean mHasLoadThumb = false;
	/**
	 * Set when a share was deferred; the thumbnail callback replays the share only while this is
	 * still true, so cancelling or starting a new share clears it.
	 */
	private boolean mNeedShareWx = false;
	private StatInfo mStatInfo;

	/**
	 * Created with the default constructor, so it runs on the thread that built this helper; the
	 * thumbnail callback posts here to change fields on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_THUMB_IMG:
				// Deadline reached, so later shares go ahead with the fallback icon; a share that
				// is already deferred is not started here and waits for the dialog timeout.
				mHasLoadThumb = true;
				break;

			default:
				break;
			}
		}
	};
	protected CustomProgressDialog mWaitDialog = null;
	private ShareInvoker mShareInvoker;

	public ShareHelper(Context context, String thumbPicUrl) {
		mContext = context;
		
		// 分享成功广播 注册
		mShareReceiver = new ShareBroadcastReceiver();
		IntentFilter filter = new IntentFilter(SHARE_SUCCESS_BROADCAST);
		// The receiver stays registered until onDestroy, so every helper needs a matching
		// onDestroy call.
		mContext.registerReceiver(mShareReceiver, filter);

		mNeedShareWx = false;
		if (StringUtils.isNotEmpty(thumbPicUrl)) {
			mHasLoadThumb = false;
			loadShareImg(thumbPicUrl);
			// Fifteen seconds after construction the handler marks the thumbnail as settled, even
			// if the download never reports back.
			mHandler.sendEmptyMessageDelayed(LOAD_THUMB_IMG,
					LOADWXTHUMB_TIMEOUT);
		} else {
			// With no thumbnail URL, shares run at once with the bundled icon.
			mHasLoadThumb = true;
		}
	}

	/**
	 * Any exception from unregistering the receiver is swallowed. The loaded thumbnail is owned
	 * here and freed only in this method.
	 */
	public void onDestroy() {
		if (mShareReceiver != null) {
			try {
				mContext.unregisterReceiver(mShareReceiver);
			} catch (Exception e) {
			}
			mShareReceiver = null;
		}
		if (mWxThumbBmp != null) {
			mWxThumbBmp.recycle();
			mWxThumbBmp = null;
		}
		mNeedShareWx = false;
	}

	/**
	 * 设置分析参数
	 * 
	 * @param statInfo
	 */
	public void setAnalyseParam(StatInfo statInfo) {
		// A null argument keeps the earlier StatInfo rather than clearing it.
		if (statInfo != null) {
			mStatInfo = statInfo;
		}
	}

	// 微信会话
	public void shareWebToWxFds(String title, String content, String url,
			OnShareListener listner) {
		mShareType = SHARE_TYPE_WXFRIENDS;
		mShareSubType = SHARESUBTYPE_FRIENDS_WEB;
		// An empty title falls back to the app name; the raw content is stored and desc is derived
		// again on replay, so a replay yields the same description.
		mTitle = StringUtils.isEmpty(title) ? mContext.getString(R.string.app_name)
				: title;
		mContent = content;
		String desc = StringUtils.isEmpty(mContent) ? mContext
				.getString(R.string.app_name) : mContent;
		mWebUrl = url;
		mListener = listner;
		mNeedShareWx = false;
		// Example: if this is called 2 s after construction while the image is still loading, it
		// shows the wait dialog; if the image arrives at 5 s, shareToWx calls this method again
		// with mHasLoadThumb true and the share proceeds.
		if (mHasLoadThumb) {
			shareWebToWx(1, mTitle, desc, url, listner);
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	// 朋友圈
	public void shareWebToWxCircle(String title, String content, String url,
			OnShareListener listner) {
		mShareType = SHARE_TYPE_WXCIRCLE;
		mShareSubType = SHARESUBTYPE_CIRCEL_WEB;
		// Circle shares use the content as the title when the title is empty, unlike the session
		// variant, which uses the app name.
		mTitle = StringUtils.isEmpty(title) ? content : title;
		mContent = content;
		mWebUrl = url;
		mListener = listner;
		mNeedShareWx = false;
		if (mHasLoadThumb) {
			shareWebToWx(2, mTitle, mContent, mWebUrl, listner);
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	// 微信会话
	public void shareAudioToWxFds(String title, String content, String musicUrl,
			String webUrl, OnShareListener listner) {
		mShareType = SHARE_TYPE_WXFRIENDS;
		mShareSubType = SHARESUBTYPE_FRIENDS_AUDIO;
		mTitle = StringUtils.isEmpty(title) ? mContext.getString(R.string.app_name)
				: title;
		mContent = content;
		mWebUrl = webUrl;
		mMusicUrl = musicUrl;
		mListener = listner;
		mNeedShareWx = false;
		if (mHasLoadThumb) {
			shareAudioToWx(1, mTitle, mContent, musicUrl, mWebUrl, listner);
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	// 朋友圈
	public void shareAudioToWxCircle(String title, String content,
			String musicUrl, String webUrl, OnShareListener listner) {
		mShareType = SHARE_TYPE_WXCIRCLE;
		mShareSubType = SHARESUBTYPE_CIRCLE_AUDIO;
		mTitle = StringUtils.isEmpty(title) ? content : title;
		mContent = content;
		mWebUrl = webUrl;
		mMusicUrl = musicUrl;
		mListener = listner;
		mNeedShareWx = false;
		if (mHasLoadThumb) {
			shareAudioToWx(2, mTitle, mContent, musicUrl, mWebUrl, listner);
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	public void shareWebToWb(String title, String content, String desc,
			String url, OnShareListener listner) {
		mShareType = SHARE_TYPE_SINAWB;
		mShareSubType = SHARESUBTYPE_WB_WEB;
		mTitle = StringUtils.isEmpty(title) ? mContext.getString(R.string.app_name)
				: title;
		mContent = content;
		mDesc = desc;
		// The Weibo description falls back to the app name; on replay it is recomputed from mDesc.
		String wbDesc = StringUtils.isEmpty(desc) ? mContext
				.getString(R.string.app_name) : mDesc;
		mWebUrl = url;
		mListener = listner;
		mNeedShareWx = false;
		if (mHasLoadThumb) {
			// Share configuration is set up before each ShareInvoker call; the invoker itself is
			// created once and reused.
			ShareAccountManager.initAppShareConfig(mContext);
			if (mShareInvoker == null) {
				mShareInvoker = new ShareInvoker(mContext);
			}
			// The fallback icon is decoded on each call and recycled right after the invoker
			// returns, while mWxThumbBmp is kept for later shares and freed in onDestroy.
			Bitmap thumbBmp = mWxThumbBmp;
			boolean needRcycleThumbBmp = false;
			if (thumbBmp == null) {
				thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
						 R.drawable.psbase_icon_large);
				needRcycleThumbBmp = true;
			}
			mShareInvoker.shareWebToWb(mTitle,mContent, wbDesc, mWebUrl, thumbBmp);
			if (needRcycleThumbBmp && thumbBmp != null) {
				thumbBmp.recycle();
			}
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	public void shareAudioToWb(String title, String content, String desc,
			String musicUrl, String webUrl, OnShareListener listner) {
		mShareType = SHARE_TYPE_SINAWB;
		mShareSubType = SHARESUBTYPE_WB_AUDIO;
		mTitle = StringUtils.isEmpty(title) ? mContext.getString(R.string.app_name)
				: title;
		mContent = content;
		mDesc = desc;
		mWebUrl = webUrl;
		mMusicUrl = musicUrl;
		mListener = listner;
		mNeedShareWx = false;

		// Waits for the thumbnail in the same way as the Weixin paths, using the same mNeedShareWx
		// flag.
		if (mHasLoadThumb) {
			ShareAccountManager.initAppShareConfig(mContext);
			if (mShareInvoker == null) {
				mShareInvoker = new ShareInvoker(mContext);
			}
			Bitmap thumbBmp = mWxThumbBmp;
			boolean needRcycleThumbBmp = false;
			if (thumbBmp == null) {
				thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
						 R.drawable.psbase_icon_large);
				needRcycleThumbBmp = true;
			}
			mShareInvoker.shareAudioToWb(mTitle, mContent, mDesc, musicUrl,
					webUrl, thumbBmp);
			if (needRcycleThumbBmp && thumbBmp != null) {
				thumbBmp.recycle();
			}
		} else {
			mNeedShareWx = true;
			showWaitDialog(LOADWXTHUMB_TIMEOUT, true, 101);
		}
	}

	/**
	 * 分享到QQ
	 * 
	 * @param title
	 *            标题
	 * @param imgUrl
	 *            分享图片
	 * @param targeturl
	 *            目标地址
	 * @param summary
	 *            QQ概要
	 * @param listner
	 *            分享监听
	 */
	public void shareToQQ(String title, String imgUrl, String targeturl,
			String summary, OnShareListener listner) {
		// QQ shares pass an image URL instead of a bitmap, so they never wait for the thumbnail
		// and do not change mShareSubType.
		mShareType = SHARE_TYPE_QQFRIENDS;
		mListener = listner;
		mNeedShareWx = false;
		String sTitle = StringUtils.isEmpty(title) ? mContext
				.getString(R.string.app_name) : title;
		ShareAccountManager.initAppShareConfig(mContext);
		if (mShareInvoker == null) {
			mShareInvoker = new ShareInvoker(mContext);
		}
		String sImgUrl = imgUrl;
		// Null, empty or whitespace-only image URLs are replaced with the logo_url resource.
		if (imgUrl == null || "".equalsIgnoreCase(imgUrl.trim())) {
			sImgUrl = mContext.getString(R.string.logo_url);
		}
		// Results come back through this anonymous listener, which shows a toast and forwards
		// SHARE_TYPE_QQFRIENDS; mListener is read at callback time, so a later share call
		// redirects the result.
		mShareInvoker.shareToQQ(sTitle, sImgUrl, targeturl, summary, mContext
				.getString(R.string.app_name)
				+ ShareConstants.QQ_APP_ID,
				mContext.getString(R.string.app_name),
				new ShareInvoker.ShareToQQListener() {

					@Override
					public void onShareToQQSuccess() {
						toast(R.string.share_success);
						if (mListener != null) {
							mListener.onShareSuccess(SHARE_TYPE_QQFRIENDS);
						}
					}

					@Override
					public void onShareToQQError() {
						toast(R.string.share_failed);
						if (mListener != null) {
							mListener.onShareFailed(SHARE_TYPE_QQFRIENDS);
						}
					}
				});
	}

	/**
	 * 分享到QQZone
	 * 
	 * @param title
	 *            标题
	 * @param imgUrl
	 *            分享图片
	 * @param targeturl
	 *            目标地址
	 * @param summary
	 *            QQ概要
	 * @param listner
	 *            分享监听
	 */
	public void shareToQQZone(String title, String imgUrl, String targeturl,
			String summary, OnShareListener listner) {
		mShareType = SHARE_TYPE_QQZONE;
		mListener = listner;
		mNeedShareWx = false;
		String sTitle = StringUtils.isEmpty(title) ? mContext
				.getString(R.string.app_name) : title;
		ShareAccountManager.initAppShareConfig(mContext);
		if (mShareInvoker == null) {
			mShareInvoker = new ShareInvoker(mContext);
		}
		String sImgUrl = imgUrl;
		if (imgUrl == null || "".equalsIgnoreCase(imgUrl.trim())) {
			sImgUrl = mContext.getString(R.string.logo_url);
		}
		// Same flow as shareToQQ, but it reports SHARE_TYPE_QQZONE and passes no app-name
		// arguments.
		mShareInvoker.shareToQZone(sTitle, sImgUrl, targeturl, summary,
				new ShareInvoker.ShareToQQListener() {

					@Override
					public void onShareToQQSuccess() {
						toast(R.string.share_success);
						if (mListener != null) {
							mListener.onShareSuccess(SHARE_TYPE_QQZONE);
						}
					}

					@Override
					public void onShareToQQError() {
						toast(R.string.share_failed);
						if (mListener != null) {
							mListener.onShareFailed(SHARE_TYPE_QQZONE);
						}
					}
				});
	}

	@Override
	public void onShareToWeixinResult(int err_code) {
		// Only these three error codes produce UI; other codes, success included, are ignored here
		// because Weixin success is reported through ShareBroadcastReceiver.
		switch (err_code) {
		case -6: // 发送参数错误
			showToast(R.string.sharecontent_empty_tip);
			break;
		case -4: // 未安装微信
			showInstallWXAppDialog(mContext
					.getString(R.string.share_weixin_uninstall));
			break;
		case -5: // 微信版本不支持
			showInstallWXAppDialog(mContext
					.getString(R.string.share_weixin_version_limit));
			break;
		default:
			break;
		}
	}

	/**
	 * 安装微信
	 * 
	 * @param dialogTitle
	 */
	private void showInstallWXAppDialog(String dialogTitle) {
		CustomAskDialog dialog = new CustomAskDialog(mContext, dialogTitle, "",
				"安装", "取消", false);
		dialog.setListener(new CustomAskDialog.OnAskDlgListener() {

			@Override
			public void onClickOk() {
				try {
					// The confirm button opens the Weixin site in a browser; any failure to start
					// the activity is swallowed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://weixin.qq.com/"));
					mContext.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void onClickCancel() {

			}
		});

		dialog.show();
	}

	private void shareWebToWx(int type, String title, String desc, String url,
			OnShareListener listner) {
		// An empty URL turns the share into a silent no-op, with no callback, toast or dialog.
		if (url == null || "".equals(url.trim())) {
			return;
		}
		ShareAccountManager.initAppShareConfig(mContext);
		if (mShareInvoker == null) {
			mShareInvoker = new ShareInvoker(mContext);
		}
		Bitmap thumbBmp = mWxThumbBmp;
		boolean needRcycleThumbBmp = false;
		if (thumbBmp == null) {
			thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
					 R.drawable.psbase_icon_large);
			needRcycleThumbBmp = true;
		}
		// The session path passes type 1 and the circle path passes 2; this helper is the result
		// callback, so errors reach onShareToWeixinResult.
		mShareInvoker.shareToWeixinWebPage(title, desc, url, thumbBmp, type,
				this);
		if (needRcycleThumbBmp && thumbBmp != null) {
			thumbBmp.recycle();
		}
	}

	private void shareAudioToWx(int type, String title, String desc,
			String musicUrl, String webUrl, OnShareListener listner) {
		// Music shares require a music URL; the web URL may still be empty.
		if (musicUrl == null || "".equals(musicUrl.trim())) {
			return;
		}
		ShareAccountManager.initAppShareConfig(mContext);
		if (mShareInvoker == null) {
			mShareInvoker = new ShareInvoker(mContext);
		}
		Bitmap thumbBmp = mWxThumbBmp;
		boolean needRcycleThumbBmp = false;
		if (thumbBmp == null) {
			thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
					 R.drawable.psbase_icon_large);
			needRcycleThumbBmp = true;
		}
		mShareInvoker.shareToWeixinMusic(title, desc, musicUrl, webUrl,
				thumbBmp, type, this);
		if (needRcycleThumbBmp && thumbBmp != null) {
			thumbBmp.recycle();
		}
	}

	/**
	 * Toast 提示
	 * 
	 * @param msg
	 */
	private void showToast(final int msg) {
		// Posting through a new Handler needs a Looper on the calling thread and delays the toast
		// until the current callback has returned.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				ShareHelper.this.toast(msg);
			}
		});
	}

	/**
	 * 提示内容
	 * 
	 * @param resId
	 *            资源ID
	 */
	private void toast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 分享网络监听
	 * 
	 */
	public interface OnShareListener {

		/**
		 * 分享成功
		 * 
		 * @param shareType
		 */
		void onShareSuccess(int shareType);

		/**
		 * 分享失败
		 * 
		 * @param shareType
		 */
		void onShareFailed(int shareType);
	}

	private void loadShareImg(final String url) {
		// With an empty URL nothing is loaded, and the constructor's timer alone decides when
		// sharing may proceed.
		if(url==null||StringUtils.isEmpty(url)){
			return;
		}
		BaseBitmapDataSubscriber dataSuscriber = new BaseBitmapDataSubscriber() {
			@Override
			public void onNewResultImpl(final Bitmap bitmap) {
				// The image is compressed on the delivery thread before posting, because the
				// subscriber's bitmap is only guaranteed valid during this callback.
				final Bitmap thumb = compressImage(bitmap, 4);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The check is on the source bitmap; if compression failed, thumb is null
						// and later shares use the bundled icon.
						if (bitmap == null) {
							return;
						}
						mHasLoadThumb = true;
						// Clears the pending deadline message along with any other work queued on
						// mHandler.
						mHandler.removeCallbacksAndMessages(null);
						mWxThumbBmp = thumb;
						// Only a share that was deferred and not cancelled is replayed, and the
						// wait dialog is closed before the saved request runs.
						if (mNeedShareWx) {
							mNeedShareWx = false;
							dismissWaitDialog();
							shareToWx();
						}
					}
				});
			}

			// A failed download is not reported; the deferred share then starts only when the wait
			// dialog times out.
			@Override
			public void onFailureImpl(DataSource dataSource) {
			}
		};
		com.daimajia.slider.library.image.FrescoUtils.prefetchImage(url, mContext,
				dataSuscriber);
	}
	private class ShareBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sId = intent.getStringExtra(KEY_SHARE_ID);
			// Weibo success is reported regardless of which share was started.
			if ("sina_weibo".equals(sId)) {
				if (mListener != null) {
					mListener.onShareSuccess(SHARE_TYPE_SINAWB);
				}
			} else if ("weixin_circle".equals(sId)) {
				if (mShareType == SHARE_TYPE_WXCIRCLE) {
					if (mListener != null) {
						mListener.onShareSuccess(SHARE_TYPE_WXCIRCLE);
					}
				} else {
					if (mListener != null) {
						mListener.onShareSuccess(SHARE_TYPE_WXFRIENDS);
					}
				}
			}
		}
	}

	private void shareToWx() {
		// Re-enters the public method that matches the saved sub-type, using the saved fields;
		// because those methods reassign the same fields, the values survive the round trip.
		switch (mShareSubType) {
		case SHARESUBTYPE_FRIENDS_AUDIO:
			shareAudioToWxFds(mTitle, mContent, mMusicUrl, mWebUrl, mListener);
			break;
		case SHARESUBTYPE_FRIENDS_WEB:
			shareWebToWxFds(mTitle, mContent, mWebUrl, mListener);
			break;
		case SHARESUBTYPE_CIRCLE_AUDIO:
			shareAudioToWxCircle(mTitle, mContent, mMusicUrl, mWebUrl,
					mListener);
			break;
		case SHARESUBTYPE_CIRCEL_WEB:
			shareWebToWxCircle(mTitle, mContent, mWebUrl, mListener);
			break;
		case SHARESUBTYPE_WB_WEB:
			shareWebToWb(mTitle, mContent, mDesc, mWebUrl, mListener);
			break;
		case SHARESUBTYPE_WB_AUDIO:
			shareAudioToWb(mTitle, mContent, mDesc, mMusicUrl, mWebUrl,
					mListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Round-trips the image through a full-quality JPEG and decodes it with inSampleSize set to
	 * quality and RGB_565. Example: a 400x400 image with quality 4 becomes 100x100 at 2 bytes per
	 * pixel, about 20 KB. Any exception yields null.
	 */
	private Bitmap compressImage(Bitmap image, int quality) {
		Bitmap bitmap = null;
		if (image != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				ByteArrayInputStream isBm = new ByteArrayInputStream(
						baos.toByteArray());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[16 * 1024];
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = quality;
				bitmap = BitmapFactory.decodeStream(isBm, null, opts);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	private void analyse(String event) {
		if (mStatInfo != null) {
			AnalyseEventPlatformManager.logEvent(mContext, mStatInfo.loc,
					mStatInfo.locId, mStatInfo.locName, mStatInfo.locType,
					mStatInfo.obj, mStatInfo.objtype, event, mStatInfo.pos,
					mStatInfo.ext);
		}
	}

	/**
	 * 点击取消
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the wait dialog drops the deferred share; a thumbnail that arrives later is
		// still stored for the next share.
		mNeedShareWx = false;
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int dialogid) {
        // On dialog timeout, marks the thumbnail as settled and replays the saved request at once,
        // with the bundled icon if mWxThumbBmp is still null.
        mNeedShareWx = false;
        mHasLoadThumb = true;
        shareToWx();
	}
	
	/**
	 * 显示模式Dialog
	 * 
	 * @param timeout
	 * @param cancelable
	 * @param dialogId
	 */
	public final void showWaitDialog(int timeout, boolean cancelable,int dialogId) {
		// A new dialog is made only when none is showing, so repeated taps while waiting do not
		// stack dialogs; this helper receives both its cancel and timeout events.
		if (mWaitDialog == null || !mWaitDialog.isShowing()) {
			mWaitDialog = new CustomProgressDialog(mContext, timeout);
			mWaitDialog.setCancelable(cancelable);
			mWaitDialog.dialogId = dialogId;
			mWaitDialog.setOnCancelListener(this);
			mWaitDialog.timeoutListener = this;
			mWaitDialog.show();
		}
	}

	/**
	 * 取消模式Dialog
	 */
	public final void dismissWaitDialog() {
		// Clearing the reference lets the next showWaitDialog build a fresh dialog.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
}
