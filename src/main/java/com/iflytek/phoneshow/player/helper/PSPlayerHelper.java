/*
 * Drives ringtone preview playback through the PSPlayerService held by HomeTabActivity, acting as
 * a play/stop toggle for a single SmartCallRingInfo. play enters playOrStop, which stops the
 * player if the same ring object is already preparing or playing. Otherwise it either plays a
 * complete local cache file directly or streams the ring into a .tmp file beside the cache path.
 * The stream's target and temp paths stay in fields so that onStreamPlayComplete can later move
 * the finished temp file onto the cache path. The shared instance from getInstance holds this
 * state, along with the last requested ring in playingItem.
 */
package com.iflytek.phoneshow.player.helper;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.common.util.cache.FileCacheHelper;
import com.iflytek.phoneshow.HomeTabActivity;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.phoneshow.player.helper.view.PhoneShowPlayButton;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.UrlPlayableItem;
import com.iflytek.player.item.LocalMusicItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.utility.StringUtils;

import java.io.File;

/**
 * 播放器专用的帮助类，负责了播放某个振铃、管理播放器
 */
public class PSPlayerHelper {
	private static PSPlayerHelper instance;

	protected PlayableItem mCurPlayItem = null;
	protected int mCurPlayCategory = -1;
	protected int mCurPlayIndex = -1;
	
	/**
	 * 流播放中，原始音频文件和临时文件路径
	 */
	protected String mAudioFilePath;
	protected String mTempFilePath;
	
	public SmartCallRingInfo playingItem = null;

	/**
	 * The player is reached through HomeTabActivity's instance, so that activity must exist; the
	 * player itself may be null, which callers here check.
	 */
	public static PSPlayerService getPlayer() {
		HomeTabActivity home = HomeTabActivity.getInstance();
		return home.getPlayer();
	}

	public static synchronized PSPlayerHelper getInstance() {
		if (null == instance)
			instance = new PSPlayerHelper();
		return instance;
	}

	/**
	 * Every state other than READY and UNINIT counts as busy, so PREPARE also counts here, unlike
	 * isPlayerPlaying2, which accepts only PLAYING.
	 */
	public static boolean isPlayerPlaying(){
		boolean isPlaying = false;
		PSPlayerService player = PSPlayerHelper.getPlayer();
		if(null != player){
			PlayState state = player.getPlayState();
			if(state != PlayState.READY && state != PlayState.UNINIT){
				isPlaying = true;
			}
		}
		return isPlaying;
	}
	
	public static boolean isPlayerPlaying2(){
		boolean isPlaying = false;
		PSPlayerService player = PSPlayerHelper.getPlayer();
		if(null != player){
			PlayState state = player.getPlayState();
			if(state == PlayState.PLAYING){
				isPlaying = true;
			}
		}
		return isPlaying;
	}
	/**
	 * 播放或者停止的入口方法
	 * 
	 * @param ringItem
	 * @param mPlayBtn
	 * @return 返回: 1表示正在缓存，或者正在播放；0表示播放器发生停止；-1表示发生了异常
	 */
	public int play(SmartCallRingInfo ringItem, PhoneShowPlayButton mPlayBtn) {
		// Stays -1 for a null ring. mPlayBtn must be non-null whenever ringItem is, because
		// showLoading is called on it before playback starts.
		int ret = -1;
		if (null != ringItem) {
			mPlayBtn.showLoading();
			ret = playOrStop(ringItem, -1, mPlayBtn);
		}
		return ret;
	}

	/**
	 * 播放或者停止
	 * 
	 * @param ringItem
	 * @param index
	 * @param mPlayBtn
	 */
	protected int playOrStop(SmartCallRingInfo ringItem, int index, PhoneShowPlayButton mPlayBtn) {
		return playOrStop(ringItem, -1, index, mPlayBtn);
	}

	/**
	 * 播放或者停止
	 * 
	 * @param ringItem
	 * @param category
	 * @param index
	 * @param mPlayBtn
	 */
	protected int playOrStop(SmartCallRingInfo ringItem, int category, int index, PhoneShowPlayButton mPlayBtn) {
		// 0 means stopped. A cache hit below raises it to 1, and the play branch always ends at 1
		// unless item creation fails with -1.
		int ret = 0;
		if (ringItem == null) {
			ret = -1;
		} else {
			PSPlayerService player = getPlayer();
			if (player == null) {
				ret = -1;
			} else {
				PlayState playState = player.getPlayState();
				player.getCurrentItem();
				// 1，查询该item是否同当前播放的item相同
				// 2，如果播放中的item和当前的相同，则停止播放，重置播放图标
				if (isTheSamePlayableItem(ringItem) && (playState == PlayState.PREPARE || playState == PlayState.PLAYING)) {
					player.stop();
					onPlayerStopped(mPlayBtn);
				} else { // 播放一个新的item，或者重新播放当前的item
					
					// 初始化文件路径（流播放情况下的路径）
					mAudioFilePath = null;
					mTempFilePath = null;
					
					// 本地缓存目标路径
					String realFilePath = formatAudioCacheFileName(ringItem);
					if (realFilePath != null) {
						File cacheFile = new File(realFilePath);
						if (cacheFile.exists() && cacheFile.length() > 0) {
							// 文件存在并且长度大于0，不需要再下载
							ret = 1;
						}
					}
					
					// 记录播放项
					mCurPlayIndex = index;
					mCurPlayCategory = category;
					
					// 如果缓存文件存在且完整，则直接播放缓存文件
					if (ret != 0) {
						mCurPlayItem = new LocalMusicItem(realFilePath);
						
						// 先清除对当前文件的缓存
						FileCacheHelper.clearCache(realFilePath);
						
						player.play(mCurPlayItem);
					} 
					// 如果缓存文件不存在，则采取流播放方式
					else {
						
						// 流播放情况下，临时文件路径：当前缓存目标路径+.tmp
						String tempFilePath = formatAudioTempFileName(realFilePath);
						
						mAudioFilePath = realFilePath;
						mTempFilePath = tempFilePath;

						// 保证临时路径是空的
						if (mTempFilePath != null) {
							File file = new File(mTempFilePath);
							if (file.exists())
								file.delete();
						}
					
						// 创建新的PlayableItem
						mCurPlayItem = createPlayableItem(ringItem, tempFilePath);
						
						// Null comes back only when both URLs are blank. The fields set above,
						// playingItem included, already hold the new ring even though -1 is
						// returned.
						if (mCurPlayItem == null) {
							player.stop();
							onPlayerStopped(mPlayBtn);
							return -1;
						}
						else {
							// 设置临时文件路径
							mCurPlayItem.setTempFilePath(mTempFilePath);
							
							// 播放该playItem
							player.play(mCurPlayItem);
							
							// Only a streamed item that needs buffering calls the hook, which is
							// empty here and meant for subclasses.
							if (mCurPlayItem.needsBuffering()) {
								onPlayerBufferStarted(ringItem, category, index, mCurPlayItem);
							}
						}
					}	
					
					ret = 1;
				}
			}
		}
		return ret;
	}

	/**
	 * Compares identity, not equals. A different object for the same ring counts as new and
	 * replaces playingItem as a side effect.
	 */
	protected boolean isTheSamePlayableItem(SmartCallRingInfo item) {
		if (this.playingItem == item) {
			return true;
		}
		// 否则，置换目前播放的item
		this.playingItem = item;
		
		return false;
	}

	protected void onPlayerStopped(PhoneShowPlayButton mPlayBtn) {
		mPlayBtn.stopProAnim();
	}

	protected String formatAudioCacheFileName(Object ring) {
		return formatPlayCacheFileByRingItem((SmartCallRingInfo) ring);
	}
	
	/**
	 * 对于最基本的SmartCallRingInfo做的处理
	 * @param ringItem
	 */
	protected final static String formatPlayCacheFileByRingItem(SmartCallRingInfo ringItem) {
		String cachePath = null;
		String audioUrl = ringItem.audiourl;
		String aacUrl = ringItem.aacurl;
		
		// With an AAC URL the AAC cache file is preferred. If only the audiourl cache file exists,
		// that path is used; if neither exists, the AAC path is returned so a new download lands
		// there.
		if (StringUtils.isBlank(aacUrl)) {
			cachePath = CacheDirManager.getInstance().getAudioCachePath(audioUrl);
		} else {
			cachePath = CacheDirManager.getInstance().getAudioCachePath(aacUrl);
			
			// 这种情况下，需要同时考虑哪个缓存文件已经存在
			String bakPath = CacheDirManager.getInstance().getAudioCachePath(audioUrl);
			
			File file0 = new File(cachePath);
			if (!file0.exists()) {
				File file1 = new File(bakPath);
				
				if (file1.exists()) {
					cachePath = bakPath;
				}
				else {
					cachePath = CacheDirManager.getInstance().getAudioCachePath(aacUrl);
				}
			}
		}
		
		return cachePath;
	}

	protected String formatAudioTempFileName(String realFilePath) {
		if (realFilePath != null)
			return realFilePath + ".tmp";
		else
			return null;
	}

	protected PlayableItem createPlayableItem(SmartCallRingInfo ring, String tempFilePath) {
		return createPlayableItemByRingItem(ring, tempFilePath);
	}
	
	/**
	 * 针对SmartCallRingInfo创建Item
	 * @param ringItem
	 * @param tempFilePath
	 */
	protected final PlayableItem createPlayableItemByRingItem(SmartCallRingInfo ringItem, String tempFilePath)
	{
		UrlPlayableItem playItem = null;
		String aacUrl = ringItem.aacurl;
		String audioUrl = ringItem.audiourl;
		
		boolean isAAC = !StringUtils.isBlank(aacUrl);
		// Without an AAC URL, a blank audiourl leaves playItem null. Otherwise an .mp3 in the ring
		// dir named from audiourl is played locally if present, else audiourl is streamed.
		if (!isAAC) {
			boolean hasCache = false;
			
			if (StringUtils.isBlank(audioUrl)) {
				hasCache = false;
			}
			else {
				String fileId = UrlFileNameHelper.getFileName(audioUrl);
				String targetPath = CacheDirManager.getInstance().getRingDir() + fileId + ".mp3";
				if (targetPath != null) {
					File file1 = new File(targetPath);
					hasCache = file1.exists();
				}
				
				if (hasCache) {
					playItem = new LocalMusicItem(targetPath);
				}
				
				if (!hasCache) {
					playItem = new NetUrlItem(ringItem.audiourl);
					playItem.url = tempFilePath;
				}
			}
			
		}
		else {
			boolean hasCache = false;
			
			// A cached .mp3 named from audiourl wins even when an AAC URL exists. Next, a .aac in
			// the ring dir, also named from audiourl's file name, is tried before aacurl is
			// streamed.
			if (!StringUtils.isBlank(audioUrl)) {
				String fileId = UrlFileNameHelper.getFileName(audioUrl);
				String targetPath = CacheDirManager.getInstance().getRingDir() + fileId + ".mp3";
				if (targetPath != null) {
					File file1 = new File(targetPath);
					hasCache = file1.exists();
				}
				
				if (hasCache) {
					return new LocalMusicItem(targetPath);
				}
			}
			
			String fileId = UrlFileNameHelper.getFileName(audioUrl);
			String targetPath = CacheDirManager.getInstance().getRingDir() + fileId + ".aac";
			if (targetPath != null) {
				File file1 = new File(targetPath);
				hasCache = file1.exists();
			}
			
			if (hasCache) {
				playItem = new LocalMusicItem(targetPath);
			}
			
			if (!hasCache) {
				playItem = new NetUrlItem(ringItem.aacurl);
				playItem.url = tempFilePath;
				
				((NetUrlItem)playItem).priority = 4;
			}
		}
		
		return playItem;
	}
	
	protected void onPlayerBufferStarted(Object ring, int category, int index, PlayableItem item) {

	}
	
	/**
	 * Called after a streamed play finishes. It deletes any file at the cache path, renames the
	 * .tmp download onto it and clears that path's cache entry. It does nothing after a cache-hit
	 * play or on a second call, since both paths are null then.
	 */
	public void onStreamPlayComplete(){

		if (mAudioFilePath != null && mTempFilePath != null){
			File audioFile = new File(mAudioFilePath);
			if (audioFile.exists()){
				audioFile.delete();
			}
			
			File tempFile = new File(mTempFilePath);
			if (tempFile.exists()){
				tempFile.renameTo(audioFile);
				FileCacheHelper.clearCache(mAudioFilePath);
			}
			
			
			
			mAudioFilePath = null;
			mTempFilePath = null;
		}
	}
}
