package com.iflytek.phoneshow.http;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PhoneShowDownloadRequest
 * 
 */
public class PhoneShowDownloadRequest implements Response.ErrorListener, PSDownloadResponseListener<File> {

    /**
     * Temp files of this many bytes or fewer are not resumed but deleted and downloaded again.
     */
    private static final int CHECK_SIZE = 512;

    private boolean mSupportAutoResume = true;
    private PSDownloadItem mDownloadItem;
    private PSDownloadItemListener mListener;
    private PhoneShowFileRequest mRequest;
    private long mStartTime = 0;

    private String mTempPath;

    public PhoneShowDownloadRequest(boolean checkDownloadCache, PSDownloadItem downloadItem, PSDownloadItemListener listener) {
        // A null item or an empty URL leaves mRequest null, so startDownload later returns false
        // and nothing is sent.
        if (downloadItem == null || TextUtils.isEmpty(downloadItem.mDownloadUrl)) {
            return;
        }

        // false means any leftover temp file is deleted rather than resumed.
        mSupportAutoResume = checkDownloadCache;

        mDownloadItem = downloadItem;
        mListener = listener;
        mTempPath = mDownloadItem.getFilePath() + ".temp";
        mRequest = new PhoneShowFileRequest(Request.Method.GET, downloadItem.mDownloadUrl, mTempPath, this, this);
        mRequest.setShouldCache(false);
    }

    /**
     * Same as the three-argument constructor with auto-resume left at its default of true.
     */
    public PhoneShowDownloadRequest(PSDownloadItem downloadItem, PSDownloadItemListener listener) {
        if (downloadItem == null || TextUtils.isEmpty(downloadItem.mDownloadUrl)) {
            return;
        }
        mDownloadItem = downloadItem;
        mListener = listener;
        mTempPath = mDownloadItem.getFilePath() + ".temp";
        mRequest = new PhoneShowFileRequest(Request.Method.GET, downloadItem.mDownloadUrl, mTempPath, this, this);
        mRequest.setShouldCache(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mDownloadItem.mDownloadState = 2;
        if (mListener != null) {
            // Volley transport and parse errors all reach the listener as code 3.
            mListener.onDownloadError(mDownloadItem, 3);
        }
    }

    @Override
    public void onDownloadError(int errCode) {

        mDownloadItem.mDownloadState = 2;
        if (mListener != null) {
            mListener.onDownloadError(mDownloadItem, errCode);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Without a listener no state is set and the temp file is not moved.
        if (response != null && response instanceof File && mListener != null) {
            mDownloadItem.mDownloadState = 4;
            File downFile = FileUtils2.renameToUnique((File) response, mDownloadItem.mSavePath, mDownloadItem.mSaveName);
            // A missing or empty file after the move is reported as error 4.
            if (downFile != null && downFile.length() > 0) {

                // Bytes per millisecond since startDownload, used only for the log line.
                long speed = downFile.length() / (System.currentTimeMillis() - mStartTime);

                Logger.getDefaultLogger().info("tester", "onResponse: speed:" + speed);
                // Counters go back to 0 before onDownloadComplete, so the listener sees loaded and
                // total as 0.
                mDownloadItem.reset();
                mListener.onDownloadComplete(mDownloadItem);
            } else {
                mListener.onDownloadError(mDownloadItem, 4);
            }
        }
    }

    @Override
    public void onDownloadProgress(int currentSize, int totalSize) {
        // A report whose current size exceeds the total is dropped.
        if (currentSize <= totalSize) {
            if (mListener != null) {
                mDownloadItem.updateProgress(totalSize, currentSize);
                mListener.onDownloadProgress(mDownloadItem);
            }
        }
    }

    public void stopDownload() {
        if (mRequest != null) {
            // Cancels this request, then also cancels whatever the queue matches with the request
            // as its tag.
            mRequest.cancel();
            PhoneShowRequestController.cancelAll(mRequest);
        }
    }

    public void finishDownload() {

        if (mRequest != null) {
            PhoneShowRequestController.cancelAll(mRequest);
        }
    }

    /**
     * Returns false only when a constructor rejected the item.
     */
    public boolean startDownload() {
        if (mRequest != null) {

            // Runs before postRequest so the temp file is already trimmed or deleted when the
            // request starts.
            checkCacheAndSetHeader();

            PhoneShowRequestController.postRequest(mRequest);

            if (mListener != null) {
                mDownloadItem.mDownloadState = 1;
                mListener.onDownloadStart(mDownloadItem);
                // The start time is taken only when a listener is set; the speed in onResponse is
                // measured from here.
                mStartTime = System.currentTimeMillis();
            }

            return true;
        }
        return false;
    }

    private void checkCacheAndSetHeader() {
        long startPos = 0;
        if (mSupportAutoResume) {
            File tempFile = new File(mTempPath);
            // A temp file is only considered when its directory exists or can be created.
            if (FileUtils2.ensureDirectory(tempFile.getParent()) && tempFile.exists()) {
                startPos = tempFile.length();
                // For example, a 300-byte temp file is deleted and the range starts at 0, while a
                // 10,000-byte file gives "bytes=10000-".
                if (startPos <= CHECK_SIZE) {
                    startPos = 0;
                    tempFile.delete();
                }
                addRangeHeader(startPos);
            }
        } else {
            // Without auto-resume, any leftover temp file is deleted so the next write starts from
            // an empty file.
            File tempFile = new File(mTempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    private void addRangeHeader(long startPos) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("RANGE", "bytes=" + startPos + "-");
        mRequest.setHeaders(headers);
    }
}
