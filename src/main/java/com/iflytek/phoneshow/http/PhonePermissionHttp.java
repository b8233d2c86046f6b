/*
 * Downloads a permission template file and records where it came from. loadPermisionInfo deletes
 * any old copy and then starts a PhoneShowDownloadRequest for it. The listener built by
 * getRequestCallBack saves the source URL in AppPreferences once the download has completed.
 */
package com.iflytek.phoneshow.http;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;

/**
 * @ClassName: PhonePermissionHttp
 * @Description: 权限模板工具类
 * 
 */
public class PhonePermissionHttp {

    /**
     * 加载远程的权限模板信息
     */
    public static void loadPermisionInfo(String id, String downUrl, String saveName, String savePath) {

        // Clears the previous file so the downloaded copy can take its name.
        FileUtils.delFile(new File(savePath, saveName));

        // The two-argument constructor keeps auto-resume on, so a leftover ".temp" file longer
        // than 512 bytes is kept.
        PhoneShowDownloadRequest downloadRequest = new PhoneShowDownloadRequest(new PSDownloadItem(id, downUrl, saveName, savePath), getRequestCallBack(downUrl));
        downloadRequest.startDownload();
    }

    private static PSDownloadItemListener getRequestCallBack(final String url) {
        return new PSDownloadItemListener() {

            @Override
            public void onDownloadStart(PSDownloadItem downloadItem) {
            }

            @Override
            public void onDownloadProgress(PSDownloadItem downloadItem) {
            }

            @Override
            public void onDownloadComplete(PSDownloadItem downloadItem) {

                // Written only on completion, so "permission_info_url" holds the URL of the last
                // download that finished.
                AppPreferences.instance(PhoneShowAPIImpl.getApplicationContext()).putString("permission_info_url", url);

            }

            @Override
            public void onDownloadError(PSDownloadItem downloadItem, int errCode) {

            }
        };
    }
}
