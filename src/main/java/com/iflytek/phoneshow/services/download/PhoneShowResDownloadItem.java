package com.iflytek.phoneshow.services.download;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.http.downloader.DownloadItem;

/**
 * One file of a show: a picture (resType 1), a ring (2) or a video (3), saved as saveName in
 * savePath. A copy the preview player already cached for the same url is reused.
 */
public class PhoneShowResDownloadItem extends DownloadItem {
    private int resType;

    public PhoneShowResDownloadItem(String url, String saveName, String savePath, int resType) {
        super(url, url, saveName, savePath);
        this.resType = resType;
    }

    /**
     * Sizes assumed until the real length is known: 100 KiB for a picture, 500 KiB for a ring,
     * 1000 KiB for a video.
     */
    @Override
    public long getDefaultSize() {
        if (resType == 1) {
            return 100L * 1024;
        } else if (resType == 2) {
            return 500L * 1024;
        }
        return 1000L * 1024;
    }

    /**
     * The preview cache file of this url (CacheDirManager's image, audio or video file).
     */
    @Override
    public String getCacheFileName() {
        if (resType == 1) {
            return CacheDirManager.getImageFile(getDownloadUrl()).getAbsolutePath();
        } else if (resType == 2) {
            return CacheDirManager.getMp3File(getDownloadUrl()).getAbsolutePath();
        }
        return CacheDirManager.getVideoFile(getDownloadUrl()).getAbsolutePath();
    }
}
