/*
 * Downloads a list of URLs into one folder as a single DownloadGroup and reports start, overall
 * percent and the saved paths to one listener. Each URL maps to a file name from UrlFileNameHelper
 * plus the URL's extension or a default suffix. getFilesIFExists uses that mapping to check
 * whether every file is already present, and downloadFiles uses it to build
 * PhoneShowResDownloadItems. The names and folder from the latest downloadFiles call are kept so
 * completion can rebuild absolute paths. An error is reported as completion with a null list.
 */
package com.iflytek.phoneshow.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.http.downloader.DownloadCallback;
import com.iflytek.http.downloader.DownloadExtra;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.http.downloader.DownloadManager;
import com.iflytek.phoneshow.services.download.PhoneShowResDownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMultiFilePresenter implements DownloadCallback {

    public interface OnDownloadMultiFileListener {
        void onDownloadStart(DownloadMultiFilePresenter downloadFilePresenter);

        void onDownloadPercent(DownloadMultiFilePresenter downloadFilePresenter, int percent);

        void onDownloadComplete(DownloadMultiFilePresenter downloadFilePresenter,
                List<String> filePathList);
    }

    private int percent = 0;

    private DownloadGroup curDownloadAble;

    private OnDownloadMultiFileListener listener;

    private DownloadManager downloadManager;

    /**
     * File names in the same order as the URLs; entry i belongs to URL i.
     */
    private List<String> saveNames;

    private String folder;

    public DownloadMultiFilePresenter() {

    }

    /**
     * Returns bare file names, not paths, and only when every file exists in the folder. It
     * returns null for an empty URL list, any empty URL, an empty folder or any missing file.
     */
    public List<String> getFilesIFExists(List<String> fileUrlList, String folder, String suffix) {
        List<String> names = getFileNames(fileUrlList, suffix);
        List<String> findRetList = null;
        if (!ArrayUtil.isEmpty(names)) {
            boolean hasAll = false;
            if (!ArrayUtil.isEmpty(names) && !StringUtils.isEmpty(folder)) {
                hasAll = true;
                File file = null;
                for (String name : names) {
                    if (!TextUtils.isEmpty(name)) {
                        file = new File(folder, name);
                        if (!file.exists()) {
                            hasAll = false;
                            break;
                        }
                    }
                }
            }

            if (hasAll) {
                findRetList = names;
            }
        }
        return findRetList;
    }

    /**
     * Builds one name per URL, in order. A URL with no extension gets defaultSuffix, or no suffix
     * when that is null.
     */
    private List<String> getFileNames(List<String> urlList, String defaultSuffix) {
        List<String> fileNames = null;
        if (!ArrayUtil.isEmpty(urlList)) {
            String fName = null;
            String suffix = null;
            fileNames = new ArrayList<String>(urlList.size());
            for (String fileUrl : urlList) {
                // A single empty URL discards the whole list, so callers get null rather than a
                // partial result.
                if (StringUtils.isEmpty(fileUrl)) {
                    Log.d("dev_user", "有的URL为空");
                    fileNames = null;
                    break;
                }

                suffix = FileUtils2.getUrlExtension(fileUrl);
                if (TextUtils.isEmpty(suffix)) {
                    suffix = defaultSuffix != null ? defaultSuffix : "";
                }

                fName = UrlFileNameHelper.getFileName(fileUrl) + suffix;
                fileNames.add(fName);
            }

        }
        return fileNames;

    }

    public boolean downloadFiles(Activity activity,
                                 List<String> urlList,
                                 String type,
                                 String folder,
                                 OnDownloadMultiFileListener listener) {
        boolean isStarted = true;
        // The previous group is cancelled and state replaced even when this call ends up not
        // starting anything.
        cancelDownload();
        this.folder = folder;
        percent = 0;
        this.listener = listener;
        // Type "1" defaults missing extensions to ".mp4"; any other type, including null, uses
        // ".jpg".
        saveNames = getFileNames(urlList, "1".equals(type) ? ".mp4"
                : ".jpg");
        if (ArrayUtil.isEmpty(saveNames)) {
            isStarted = false;
        } else {
            // urlList and saveNames have the same size here, because getFileNames adds one name
            // per URL or returns null.
            final int size = urlList.size();
            List<DownloadItem> itemList = new ArrayList<DownloadItem>(size);
            String url = null;
            String fName = null;
            // Type "2" becomes resource type 1; every other value becomes 3.
            int resType = "2".equals(type)
                    ? 1
                    : 3;
            for (int i = 0; i < size; i++) {
                url = urlList.get(i);
                fName = saveNames.get(i);
                PhoneShowResDownloadItem dItem = new PhoneShowResDownloadItem(url,
                                                                              fName,
                                                                              folder,
                                                                              resType);
                itemList.add(dItem);
            }

            curDownloadAble = new DownloadGroup() {

                @Override
                public List<DownloadItem> getDownloadItemList() {

                    return itemList;
                }
            };
            downloadManager = DownloadManager.getInstance();
            downloadManager.startDownload(activity, curDownloadAble, this);
        }
        return isStarted;
    }

    public void cancelDownload() {
        if (downloadManager != null && curDownloadAble != null) {
            downloadManager.cancelGroup(curDownloadAble);
            // Clearing the group makes a second cancel, or a cancel after a failed start, do
            // nothing.
            curDownloadAble = null;
        }
    }

    private boolean calcPercent(long curSize, long totalSize) {
        boolean change = false;
        // Percent covers the whole group's bytes. For example, 3,000 of 12,000 gives 300,000 /
        // 12,000 = 25; totalSize must be non-zero.
        int percentTmp = (int) (curSize * 100 / totalSize);
        if (percentTmp > percent) {
            percent = percentTmp;
            change = true;
        }
        return change;

    }

    @Override
    public void onComDownloadStart(DownloadGroup downloadGroup, DownloadExtra downloadExtra) {
        if (listener != null) {
            listener.onDownloadStart(this);
        }
    }

    @Override
    public void onComDownloadProgress(DownloadGroup downloadGroup,
                                      long curSize,
                                      long totalSize,
                                      DownloadExtra downloadExtra) {
        // The return value is ignored, so the listener gets the stored percent even when it has
        // not changed.
        calcPercent(curSize, totalSize);
        if (listener != null) {
            listener.onDownloadPercent(this, this.percent);
        }
    }

    @Override
    public void onComDownloadComplete(DownloadGroup downloadGroup, DownloadExtra downloadExtra) {
        // Paths are rebuilt as folder plus each saved name, in URL order. Without a listener or
        // names, nothing is reported.
        if (listener != null && ArrayUtil.isNotEmpty(saveNames)) {
            List<String> fPathList = new ArrayList<String>(saveNames.size());
            File file = null;
            for (String fName : saveNames) {
                file = new File(folder, fName);
                fPathList.add(file.getAbsolutePath());
            }

            listener.onDownloadComplete(this, fPathList);
        }
    }

    @Override
    public void onComDownloadError(DownloadGroup downloadGroup, int arg1, DownloadExtra downloadExtra) {
        if (listener != null) {
            // Failure is reported as completion with a null list instead of paths.
            listener.onDownloadComplete(this, null);
        }
    }

}
