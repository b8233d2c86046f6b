/*
 * Resolves a ring's audio to a local file in the ring cache directory. If that file is already
 * cached, its path is returned; if not, a download request is started, and its callbacks go to a
 * listener that is held only weakly. Each call replaces the stored request, so onDestory finishes
 * only the most recent one.
 */
package com.iflytek.phoneshow.diy;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.http.PSDownloadItemListener;
import com.iflytek.phoneshow.http.PhoneShowDownloadRequest;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.utils.FileUtils;

import java.lang.ref.WeakReference;

public class DownLoadMusicLogic {
    private PhoneShowDownloadRequest downloadRequest;

    private PSDownloadItem downloadItem;
    private WeakReference<PSDownloadItemListener> mRef;

    public DownLoadMusicLogic(PSDownloadItemListener listener){
        mRef =new WeakReference<PSDownloadItemListener>(listener);
    }


    /**
     * Returns the cached path when the file exists, and null when a download was started or no
     * usable url was found. In the null cases the caller learns the outcome through the listener.
     */
    public String downLoadMusic(SmartCallRingInfo info){
        String url = null;
        String filePathtmp = null;
        String path = null;
        PSDownloadItemListener listener=mRef.get();
        String subfix = null;
        // AAC is preferred over MP3. A url qualifies only if it contains the matching extension
        // and is longer than two characters once trimmed.
        if (info.aacurl != null && info.aacurl.trim().length() > 2 && info.aacurl.contains(".aac")) {
            url = info.aacurl;
            subfix = ".aac";
        } else if (info.audiourl != null && info.audiourl.trim().length() > 2 && info.audiourl.contains(".mp3")) {
            url = info.audiourl;
            subfix = ".mp3";
        } else {
            // Reports error 4 with no item when neither url qualifies.
            listener.onDownloadError(null,4);
            return null;
        }
        // The name comes from the url plus the suffix, so the same url maps to the same cache
        // file, and a later call finds that file and returns its path.
        filePathtmp = UrlFileNameHelper.getFileName(url) + subfix;


        if (!FileUtils.isFileExist(CacheDirManager.getInstance().getRingDir() + filePathtmp)) {
            downloadItem = new PSDownloadItem(info.id, url, filePathtmp, CacheDirManager.getInstance().getRingDir());
            downloadRequest = new PhoneShowDownloadRequest(false, downloadItem, listener);
            downloadRequest.startDownload();
        } else {
            path = CacheDirManager.getInstance().getRingDir() + filePathtmp;
        }
        return path;
    }

    /**
     * Finishes only the request that was started last.
     */
    public void onDestory() {
        if (downloadRequest != null) {
            downloadRequest.finishDownload();
        }
    }
}
