package com.iflytek.phoneshow.services.download;

import android.text.TextUtils;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.UrlFileNameHelper;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files of a friend's network show (PhoneShowUpdateItem.rsurl) into the download
 * folder, named by getFileName.
 */
public class PhoneShowDownAble implements DownloadGroup {
    private PhoneShowUpdateItem item;
    private List<DownloadItem> downloadItems;

    public PhoneShowDownAble(PhoneShowUpdateItem item) {
        this.item = item;
    }

    public PhoneShowUpdateItem getPhoneShowUpdateItem() {
        return item;
    }

    /**
     * The local file name of a show file: the url's file name plus its suffix, or ".mp4" for a
     * video show (type "1") and ".jpg" for a picture show when the url has none.
     */
    public static String getFileName(String url, String type) {
        String suffix = FileUtils2.getUrlExtension(url);
        if (TextUtils.isEmpty(suffix)) {
            suffix = "1".equals(type) ? ".mp4" : ".jpg";
        }
        return UrlFileNameHelper.getFileName(url) + suffix;
    }

    /**
     * One item per url, built on the first call and the same on later calls.
     */
    @Override
    public synchronized List<DownloadItem> getDownloadItemList() {
        if (downloadItems == null) {
            downloadItems = new ArrayList<DownloadItem>();
            CacheDirManager.getInstance();
            String dir = CacheDirManager.getDownloadDir();
            int resType = "2".equals(item.sctype) ? 1 : 3;
            if (item.rsurl != null) {
                for (String url : item.rsurl) {
                    downloadItems.add(new PhoneShowResDownloadItem(url, getFileName(url, item.sctype), dir, resType));
                }
            }
        }
        return downloadItems;
    }
}
