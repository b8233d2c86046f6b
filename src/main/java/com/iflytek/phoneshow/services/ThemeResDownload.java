/*
 * Locates a theme's cached resource folder, parses its theme.json, and makes every relative
 * resource path absolute under the folder that holds that file. Resources still given as network
 * URLs are queued and fetched one at a time. Each completed file is written back into the parsed
 * preview data, and theme.json is rewritten from curTheme before the next fetch starts.
 * showThemeWithConfigFile must run before checkFileIsSucceed, because it sets curTheme, rawPath
 * and themeConfigFilePath, which the later steps read. The first error stops the chain and goes to
 * the callback; success is reported once the queue is empty.
 */
package com.iflytek.phoneshow.services;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.constant.ThemeConstant;
import com.iflytek.phoneshow.domain.Theme;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.http.PSDownloadItemListener;
import com.iflytek.phoneshow.http.PhoneShowDownloadRequest;
import com.iflytek.phoneshow.http.PhoneShowRequestController;
import com.iflytek.phoneshow.http.ThemeRequestCallBack;
import com.iflytek.phoneshow.utils.CacheUtil;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThemeResDownload {
	private Theme curTheme;
	private Object previewData; /* 视频、图片或者单图 */
	private String themeDirPath; /* 主题资源目录路径 */
	private String rawPath; /* 主题内部资源文件目录路径 */
	private String themeConfigFilePath; /* 更新主题配置文件的路径 */

	private ThemeRequestCallBack<File> callback;

	private List<String> downloadLists = new ArrayList<String>();

	private boolean isCancel = false;

	public ThemeResDownload() {

	}

	/**
	 * If no config could be parsed, the callback fails. If the resource already exists on disk, or
	 * nothing was queued, it succeeds at once; otherwise the sequential download chain starts. The
	 * size check covers multi-image themes, where checkFileIsSucceed returns false even when every
	 * path is local and nothing was queued.
	 */
	public void download(ThemeDetailInfo themeDetailInfo,
			ThemeRequestCallBack<File> callBack) {
		this.callback = callBack;
		/* 主题解压的文件中是否有关键the的配置文件 */
		String dir = CacheUtil.checkResourceIsExist(themeDetailInfo.uuid);
		this.themeDirPath = dir;
		// Holds a video, multi-image or single-image info object taken from curTheme, Boolean
		// false for any other theme type, or null when reading failed.
		this.previewData = showThemeWithConfigFile(themeDirPath);
		/* 读取出错，则告知调用方即可 */
		if (previewData == null) {
			callBack.onFailure(null, "json\u6570\u636e\u4e0d\u5b58\u5728\uff01");
			return;
		}
		if (checkFileIsSucceed() || downloadLists.size() == 0) {
			callBack.onSuccess(null);
		} else {
			startDownload();
		}
	}

	/**
	 * Takes the head of the queue and saves it in rawPath/raw/ under the MD5 of its URL plus
	 * ".temp". The listener is bound to that URL so the completion handler can find the matching
	 * list entry.
	 */
	private synchronized void startDownload() {
		if (!isCancel) {
			String url = downloadLists.remove(0);
			requestTag = url;
			new PhoneShowDownloadRequest(new PSDownloadItem(url, url,
					AppUtil.md5Hex(url) + ".temp", rawPath + "/raw/"),
					getMyCallBack(url)).startDownload();
		}
	}

	private PSDownloadItemListener getMyCallBack(final String url) {
		final PSDownloadItemListener listener = new PSDownloadItemListener() {

			@Override
			public void onDownloadStart(PSDownloadItem item) {
			}

			@Override
			public void onDownloadProgress(PSDownloadItem item) {
			}

			@Override
			public void onDownloadComplete(PSDownloadItem item) {
				// Video and single-image themes replace their one path outright. Multi-image
				// themes replace only the first entry equal to this URL. The stored value is
				// relative: the raw directory name plus the saved file name.
				if (previewData instanceof Theme.ThemeVideoInfo) {
					((Theme.ThemeVideoInfo) previewData).file = ThemeConstant.THEME_RAW_DIR_NAME
							+ "/" + item.mSaveName;
				} else if (previewData instanceof Theme.ThemeMultiImageInfo) {
					List<String> fileList = ((Theme.ThemeMultiImageInfo) previewData).fileList;
					for (int i = 0; i < fileList.size(); i++) {
						if (url != null && url.equals(fileList.get(i))) {
							fileList.set(i,
									ThemeConstant.THEME_RAW_DIR_NAME + "/"
											+ item.mSaveName);
							break;
						}
					}
				} else if (previewData instanceof Theme.ThemeSingleImageInfo) {
					((Theme.ThemeSingleImageInfo) previewData).file = ThemeConstant.THEME_RAW_DIR_NAME
							+ "/" + item.mSaveName;
				}
				// Rewrites the config after each file, so theme.json on disk reflects every
				// download finished so far.
				updateThemeConfig();

				if (downloadLists.size() != 0) {
					startDownload();
				} else {
					if (callback != null)
						callback.onSuccess(null);
				}
			}

			// Reports the failing item and error code; the URLs still queued are not started.
			@Override
			public void onDownloadError(PSDownloadItem item, int error) {
				if (callback != null)
					callback.onFailure(item, "\u9519\u8bef\u4fe1\u606f\u8fd4\u56de\u7801: " + error);
			}
		};

		return listener;
	}

	private String requestTag;

	/**
	 * Does nothing until a download has started and set requestTag; after that it calls the
	 * controller's cancelAll.
	 */
	public synchronized void cancel() {
		if (requestTag != null) {
			PhoneShowRequestController.cancelAll();

		}
	}

	/**
	 * 检测与设置文件下载地址
	 * 
	 * @return 如果存在，则返回true，否则添加到下载列表，返回false
	 */
	private boolean checkFileIsSucceed() {
		if (previewData instanceof Theme.ThemeVideoInfo) {
			File file = new File(((Theme.ThemeVideoInfo) previewData).file);
			if (!file.exists()) {
				downloadLists.add(((Theme.ThemeVideoInfo) previewData).file);
			} else {
				return true;
			}
		} else if (previewData instanceof Theme.ThemeMultiImageInfo) {
			List<String> fileList = ((Theme.ThemeMultiImageInfo) previewData).fileList;
			if (!ArrayUtil.isNotEmpty(fileList)) {
				return true;
			}
			for (String url : fileList) {
				if (URLUtil.isNetworkUrl(url)) {
					downloadLists.add(url);
				}
			}
		} else if (previewData instanceof Theme.ThemeSingleImageInfo) {
			File file = new File(
					((Theme.ThemeSingleImageInfo) previewData).file);
			if (!file.exists()) {
				downloadLists.add(((Theme.ThemeSingleImageInfo) previewData).file);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * previewData is the same object held inside curTheme, so path edits made in the listener
	 * appear in the JSON written here as UTF-8.
	 */
	private void updateThemeConfig() {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(themeConfigFilePath);
			outputStream.write(curTheme.toJSON().toString()
					.getBytes("UTF-8"));
		} catch (Exception e) {

		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@SuppressWarnings("unchecked")
	private Object showThemeWithConfigFile(String dir) {
		Theme theme;
		Object dataObj = null;
		File[] jsonFiles = FileUtils.searchFile(new File(dir), true, true,
				"theme.json", true);
		if (!ArrayUtil.isEmpty(jsonFiles)) {
			themeConfigFilePath = jsonFiles[0].getAbsolutePath();
			rawPath = new File(themeConfigFilePath).getParent();

			if (!TextUtils.isEmpty(themeConfigFilePath)) {
				File jsonFile = new File(themeConfigFilePath);
				if (jsonFile.isFile()) {
					JSONReader reader = null;
					try {
						reader = new JSONReader(new FileReader(
								jsonFile));

						theme = JSON.parseObject(reader.readString(),
								Theme.class);
						curTheme = theme;

						switch (theme.getType()) {
						case MULTI_IMAGE: // 多图
							Theme.ThemeMultiImageInfo infoMultiImage = theme
									.getInfoMultiImage();
							dataObj = infoMultiImage;
							List<String> fileList = new ArrayList<String>();
							for (String img : infoMultiImage.fileList) {
								fileList.add(URLUtil.isNetworkUrl(img) ? img : rawPath + "/" + img);
							}
							// The existing list is refilled in place rather than replaced, so the
							// theme object that is later serialized sees the new paths.
							infoMultiImage.fileList.clear();
							infoMultiImage.fileList.addAll(fileList);
							break;
						case SIGNLE_IMAGE: // 单图
							Theme.ThemeSingleImageInfo infoSingleImage = theme
									.getInfoSingleImage();
							dataObj = infoSingleImage;
							if (!URLUtil.isNetworkUrl(infoSingleImage.file))
								infoSingleImage.file = rawPath + "/"
										+ infoSingleImage.file;
							break;
						case VIDEO: // 视频
							Theme.ThemeVideoInfo infoVideo = theme
									.getInfoVideo();
							dataObj = infoVideo;
							if (!URLUtil.isNetworkUrl(infoVideo.file))
								infoVideo.file = rawPath + "/" + infoVideo.file;
							break;
						default:
							// A non-null Boolean, so download does not treat it as a read failure.
							dataObj = false;
							break;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							reader.close();
						}
					}

				}
			}
		}
		return dataObj;
	}
}
