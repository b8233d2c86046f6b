/*
 * Builds and creates the app's cache paths under one folder on external storage, and looks up
 * cached image and audio files. getInstance sets the static rootPath and currentPath. Every path
 * helper appends a subfolder to currentPath, so getInstance must run before them; getAudioFile and
 * getMp3File call it themselves. Lookups try the app's own cache file first and return a
 * CacheResult with source 1 for it, source 2 for the fallback file, or null when neither exists.
 */
package com.iflytek.common.system;

import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UrlFileNameHelper;

import java.io.File;

/**
 * 缓存目录管理器
 * 
 */
public final class CacheDirManager {
	
	private static CacheDirManager instance = null;

	public static CacheDirManager getInstance() {
		if (instance == null) {
			// Uses the default folder, so the root becomes the external storage path +
			// /smartcall/.
			instance = new CacheDirManager(DEFAULT_FOLDER);
		}
		
		return instance;
	}
	
	/**
	 * 确保目录存在
	 * @param dir 待检查的存在
	 * @return 结果报告
	 */
	public static boolean ensureDirectory(String dir) {
		// Returns true if dir already is a directory or was created, also by another thread at the
		// same time. A plain file at that path is deleted first and replaced.
		boolean result = false;
		
		File dirFile = new File(dir);
		if (dirFile.exists()) {
			if (dirFile.isDirectory()) {
				result = true;
			} else {
				dirFile.delete();
				result = dirFile.mkdirs();
			}
		} else {
			result = dirFile.mkdirs() || dirFile.isDirectory();
		}
		
		return result;
	}
	
	//缓存目录路径
	private static String DEFAULT_FOLDER = "smartcall";
	/**
	 * Both stay null until the constructor runs; currentPath is copied from rootPath at class
	 * load, while rootPath is still null.
	 */
	public static String rootPath;
	/**当前访问的路径*/
	public static String currentPath = rootPath;
	public static String getCurrentPath(){
		return currentPath;
	}
	
	private CacheDirManager(String folderName) {
		if (TextUtils.isEmpty(folderName)) {
			folderName = DEFAULT_FOLDER;
		}
		// Ends with a separator, so helpers can append a subfolder name directly, e.g. currentPath
		// + "ring/".
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ folderName + File.separator;
		currentPath = rootPath;
	}

	public static String getDownloadDir() {
		File downloadDir = new File(currentPath, "download");
		
		// A plain file named download would block the directory, so it is deleted first.
		if (downloadDir.isFile()) {
			downloadDir.delete();
		}
		
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		
		// Returned without a trailing separator, unlike getTmpDir.
		return downloadDir.getAbsolutePath();
	}
	
	public static String getRingDir(){
		// Only builds the path; the ring directory is not created here.
		return currentPath + "ring/";
	}
	
	public static File getImageFile(String imgUrl) {
		File parent = new File(getDownloadDir());
		String suffix = FileUtils2.getUrlExtension(imgUrl);
		// Falls back to .jpg when the URL yields no extension, so the name is the URL-derived file
		// name plus that suffix.
		if(StringUtils.isEmpty(suffix)){
			suffix = ".jpg";
		}
		
		String nameToSave = UrlFileNameHelper.getFileName(imgUrl);
		nameToSave += suffix;
		
		return new File(parent, nameToSave);
	}

	public static String getTmpDir() {
		File tmpDir = new File(currentPath, "tmp");
		if (tmpDir.exists() && tmpDir.isFile()) {
			tmpDir.delete();
			tmpDir.mkdirs();
		} else if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		
        String path = tmpDir.getAbsolutePath();
        // A trailing / is added so callers can append a file name.
        return path.endsWith("/") ? path : (path + "/");
	}
	
	/**
	 * 删除指定文件
	 *
	 */
	public final void deleteRecursively(File file) {
		// Children go first because a directory must be empty before File.delete can remove it; a
		// path that does not exist is left alone.
		if (file.isFile()) {
			file.delete();
		} else if(file.isDirectory()) {
			File[] subFiles = file.listFiles();
			if (subFiles != null && subFiles.length != 0) {
				for (File subFile : subFiles) {
					deleteRecursively(subFile);
				}
			}
			file.delete();
		}
	}
	
	public final long calculateSize(File file) {
		long size = 0;
		
		// A path that is neither a file nor a directory, such as a missing one, adds 0.
		if (file.isFile()) {
			size += file.length();
		} else if(file.isDirectory()) {
			File[] subFiles = file.listFiles();
			if (subFiles != null && subFiles.length != 0) {
				for (File subFile : subFiles) {
					// 递归调用继续统计
					size += calculateSize(subFile);
				}
			}
		}
		
		return size;
	}
	/** 第三方图片缓存提供者 */
	public interface ThirdImageCacheProvider {
		/**
		 * @param imgUrl 传入的图片url地址
		 * @return 第三方的cache文件
		 */
		File getThirdImageCacheFile(String imgUrl);
	}
	
	/**
	 * 获取音频的缓存目录
	 */
	public static String getAudioCacheDir() {
		String dir = currentPath + "audio_cache/";
		// Creates the folder if needed; the returned path ends with /.
		ensureDirectory(dir);
		return dir;
	}
	
	/**
	 * 根据url对应的音频组成路径和名称
	 */
	public static File getAudioFile(String audioUrl) {
		// Goes through getInstance, which also sets currentPath if it was still null.
		String audioCache = CacheDirManager.getInstance().getAudioCacheDir();
		String name = UrlFileNameHelper.getFileName(audioUrl);
		return new File(audioCache, name);
	}
	
	/**
	 * 返回mp3的音频缓存路径，不存在路径创建。
	 */
	public static File getMp3File(String url){
		String dir=getInstance().getDownloadDir();
		String filesuffix=FileUtils2.getUrlExtension(url);
		// Only a null extension triggers the guess: a URL containing .aac in any letter case gets
		// .aac, and any other URL gets .mp3.
		if(filesuffix==null){
			if(url.toLowerCase().contains(".aac")){
				filesuffix=".aac";
			}else{
				filesuffix=".mp3";
			}
		}
		String nameToSave = UrlFileNameHelper.getFileName(url);
		nameToSave += filesuffix;
		return new File(dir, nameToSave);
	}
	

	/**
	 * 获取video对应缓存的文件名
	 */
	public static File getVideoFile(String videoUrl){
		String suffix = FileUtils2.getUrlExtension(videoUrl);
		if(StringUtils.isEmpty(suffix)){
			suffix = ".mp4";
		}
		
		String nameToSave = UrlFileNameHelper.getFileName(videoUrl);
		nameToSave += suffix;
		
		return new File(getDownloadDir(), nameToSave);		
	}
	
	/**
	 * 得到Image缓存的临时目录
	 */
	public static String getImageTempDir(){
		// Unlike the crop folders, this path has no trailing /.
		String imgTmp =currentPath + "Image/temp";
    	ensureDirectory(imgTmp);
    	return imgTmp;
	}
	
	/**
	 * 得到裁剪临时图的缓存目录
	 */
	public static String getCropTempDir(){
		String imgTmp =currentPath + "cropImgTmp/";
    	ensureDirectory(imgTmp);
    	return imgTmp;
	}
	
	/**
	 * 得到裁剪图片的缓存目录
	 */
	public static String getCropImageDir(){
		String imgTmp =currentPath + "cropimg/";
    	ensureDirectory(imgTmp);
    	return imgTmp;
	}
	
	/**
	 * 根据音频url,得到本地目录名，但是没有后缀
	 */
	public static String getAudioCachePath(String audioUrl){
		String audioCache = getAudioCacheDir();
		// Ends with a dot and no extension; the caller appends one, e.g. name. + mp3.
		String name = UrlFileNameHelper.getFileName(audioUrl) + ".";
		return audioCache + name;
	}
	
	/**
	 * 查找音频文件是否已经缓存
	 * 
	 * @return 已经缓存返回[缓存的位置]，否则返回[null]
	 */
	public static CacheResult findAudioCache(String audioUrl) {
		CacheResult cacheResult = null;
		if (!StringUtils.isEmpty(audioUrl)) {
			//先检查mp3文件
			File mp3File = getMp3File(audioUrl);
			// The suffixed file in the download folder counts as the app's own cache (source 1);
			// the suffix-less file in audio_cache is source 2.
			if (mp3File.exists()) {
				cacheResult = new CacheResult(1, mp3File);
			} else {
				//检查不带后缀的音频
				File audioFile = getAudioFile(audioUrl);
				if (audioFile.exists()) {
					cacheResult = new CacheResult(2, audioFile);
				}
			}
		}
		return cacheResult;
	}
	
	/**
	 * 缓存查找结果，source为1表示自己的缓存文件，2表示其他来源的缓存文件
	 */
	public static final class CacheResult {
		
		public int source;
		public File file;
		public Object data;
			
		public CacheResult(int source, File file) {
			this.source = source;
			this.file = file;
		}
		
		/**
		 * 拷贝文件到另外一个路径
		 * @param newFile
		 */
		public final void copyTo(File newFile){
			FileUtils2.copyFile(this.file, newFile);
		}

	}
	
	/**
	 * 查找图片文件缓存
	 * 
	 * @param imgUrl 传入的图片url地址
	 * @return 结果
	 */
	public static CacheResult findImageCache(String imgUrl, ThirdImageCacheProvider provider) {
		CacheResult cacheResult = null;
		if (!StringUtils.isEmpty(imgUrl)) {
			File cacheFile = getImageFile(imgUrl);
			// 查找自己的cache文件
			if (cacheFile.exists()) {
				// 生成自己文件
				cacheResult = new CacheResult(1, cacheFile);
			} else if(provider != null) {
				// 查找第三方的cache文件
				File thirdCacheFile = provider.getThirdImageCacheFile(imgUrl);
				// The provider may return null; a file that does not exist is treated as no cache.
				if(thirdCacheFile != null && thirdCacheFile.exists()) {
					cacheResult = new CacheResult(2, thirdCacheFile);
				}
			}
		}
		return cacheResult;
	}
}
