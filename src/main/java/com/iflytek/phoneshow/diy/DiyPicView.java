/*
 * Callback contract for a view that follows one download item through start, progress, completion
 * and error, and that also receives a save-result signal.
 */
package com.iflytek.phoneshow.diy;

import com.iflytek.phoneshow.http.PSDownloadItem;

public interface DiyPicView {

    void onDownloadStart(PSDownloadItem item);

    void onDownloadProgress(PSDownloadItem item);

    void onDownloadComplete(PSDownloadItem item);

    void onDownloadError(PSDownloadItem item, int error);

    void savaRsult();
}
