/*
 * Keeps a local phone-number location database file, TelNo.db, present and current. initTelNoDB
 * works off the main thread: when the file is missing or empty, it copies a bundled 7z archive
 * from raw resources into the database directory and extracts it there. checkAndUpdate runs at
 * most once an hour. It asks the server for the latest version and, when that number is above the
 * locally saved one, hands off to startUpdate. startUpdate downloads the archive, extracts it into
 * a tmp folder, closes the open database, copies the new file over it and saves the new version.
 * Results go to a Callback, and the isUpdating flag keeps a second download from starting while
 * one is in progress.
 */
package com.iflytek.phoneshow.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.android.volley.VolleyError;
import com.hu.andun7z.AndUn7z;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.config.URLConfig;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.data.TelNoDB;
import com.iflytek.phoneshow.domain.BaseResultJson;
import com.iflytek.phoneshow.domain.TelNoVersionInfo;
import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.http.PSDownloadItemListener;
import com.iflytek.phoneshow.http.PhoneShowDownloadRequest;
import com.iflytek.phoneshow.http.PhoneShowRequestController;
import com.iflytek.phoneshow.http.PhoneShowStringRequest;
import com.iflytek.phoneshow.http.ServiceValuePair;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.phoneshowbase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 电话归属地数据库管理类
 */
public class PhoneNumberLocManager {

    /** 检查更新间隔 */
    private static final long INTERVAL_CHECK_UPDATE = 1 * 3600 * 1000;

    /** 开发调试tag */
    private static final String TAG = "PhoneNumberLocManager";

    /**
     * Bound to the main looper so that initTelNoDB creates and executes its AsyncTask on the UI
     * thread, whatever thread calls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** 全局上下文 */
    private Context mContext;

    /** 单例模式 */
    private static PhoneNumberLocManager instance = null;

    /**
     * 获取单例句柄
     *
     * @param context 上下文环境
     * @return 单例句柄
     */
    public static synchronized PhoneNumberLocManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create one instance; the
        // context passed to any later call is ignored.
        if (null == instance) {
            instance = new PhoneNumberLocManager(context);
        }
        return instance;
    }

    private PhoneNumberLocManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 初始化，异步复制数据库
     */
    public void initTelNoDB() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // needUpdate becomes true when TelNo.db is absent, is not a regular file,
                        // or has zero length; an existing non-empty file is left alone.
                        boolean needUpdate = false;
                        File dbFile = new File(FileConstant.getDbFilePath() + "/TelNo.db");
                        if (dbFile.exists()) {
                            if (!dbFile.isFile() || dbFile.length() == 0) {
                                dbFile.delete();
                                needUpdate = true;
                            }
                        } else {
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            // Any leftover archive is deleted first, so after this the condition
                            // below holds unless a directory sits at that path, which is then
                            // removed.
                            File file = new File(FileConstant.getDbFilePath() + "/telno.7z");
                            if (file.isFile()) {
                                file.delete();
                            }
                            if (!file.exists() || !file.isFile() || file.length() == 0) {
                                if (file.isDirectory()) {
                                    FileUtils.delFolder(file.getAbsolutePath());
                                }
                                File parent = file.getParentFile();
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }

                                InputStream input = null;
                                try {
                                    input = mContext.getResources()
                                            .openRawResource(R.raw.telno);
                                    FileUtils.copy(input, new FileOutputStream(file));
                                    // Extraction targets the database directory itself. On failure
                                    // TelNo.db is deleted so a partial file is not kept and the
                                    // next init retries. On success the archive is removed.
                                    if (AndUn7z.extract7zFailed(file.getAbsolutePath(), FileConstant.getDbFilePath())) {
                                        dbFile.delete();
                                    } else {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (null != input) {
                                        try {
                                            input.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * 检查更新
     */
    public void checkAndUpdate(final Callback callback) {

        // Defaults to 0, so the first call after install always passes the one-hour gate.
        long last = AppPreferences.instance(mContext).getLong("tel_no_db_check_update_last_time",
                0);

        // INTERVAL_CHECK_UPDATE is 3,600,000 ms. Example: last check at T, call at T + 30 min,
        // 1,800,000 < 3,600,000, so callback(false) is sent with no request.
        if (System.currentTimeMillis() - last < INTERVAL_CHECK_UPDATE) {
            if (callback != null) {
                callback.callback(false);
            }
            return;
        }

        Logger.getDefaultLogger().debug(TAG, "开始检查更新归属地数据库");

        ServiceValuePair telNoVersionServiceValuePair = new ServiceValuePair(
                URLConfig.getTelNoVersionUrl());

        PhoneShowStringRequest request = new PhoneShowStringRequest(telNoVersionServiceValuePair,
                URLConfig.getTestBaseUrl(), new PhoneShowStringRequest.PhoneShowHttpCallBack(
                mContext) {
            @Override
            public void onSuccess(final BaseResultJson baseResultJson) {
                if (baseResultJson.isSuccess()) {
                    // The timestamp is stored only for a successful response; a network failure or
                    // an unsuccessful result leaves it unchanged, so the next call checks again
                    // without waiting.
                    AppPreferences.instance(mContext).putLong(
                            "tel_no_db_check_update_last_time", System.currentTimeMillis());
                    TelNoVersionInfo telNoVersionInfo = baseResultJson
                            .getBody(TelNoVersionInfo.class);
                    if (telNoVersionInfo != null) {
                        // The local version defaults to 0, so any positive server version triggers
                        // a download on the first check.
                        if (getLocalVersionNo() < telNoVersionInfo.version) {
                            Logger.getDefaultLogger().debug(TAG, "检查更新归属地数据库：有最新的数据，准备下载");
                            String url = telNoVersionInfo.zipFile;
                            // A relative zipFile path is prefixed with a fixed server base
                            // address; a full network URL is used as given.
                            if (!URLUtil.isNetworkUrl(telNoVersionInfo.zipFile)) {
                                url = "http://callshow.example/CallShowApi" + url;
                            }
                            startUpdate(telNoVersionInfo.version, url, callback);
                            // Returning here keeps the callback from firing twice; startUpdate
                            // reports the result.
                            return;
                        } else {
                            Logger.getDefaultLogger().debug(TAG, "检查更新归属地数据库：已经是最新，无需下载");
                        }
                    }
                }
                if (callback != null) {
                    callback.callback(false);
                }
            }

            @Override
            public void onFailure(VolleyError arg0) {
                Logger.getDefaultLogger().debug(TAG, "检查更新归属地数据库失败");
                if (callback != null) {
                    callback.callback(false);
                }
            }
        }
        );
        // The request completes asynchronously, and the callback is invoked from onSuccess or
        // onFailure.
        PhoneShowRequestController.postRequest(request);

    }

    private int getLocalVersionNo() {
        return AppPreferences.instance(mContext).getInt("tel_no_db_version", 0);
    }

    public void saveLocalVersionNo(int versionNo) {
        AppPreferences.instance(mContext).putInt("tel_no_db_version", versionNo);
    }

    /**
     * Set in startUpdate and cleared on every completion and error path of the download listener.
     */
    boolean isUpdating = false;

    /**
     * Synchronized on the instance so the check and set of isUpdating cannot interleave; a caller
     * that arrives while a download runs gets callback(false).
     */
    private synchronized void startUpdate(final int versionNo, final String url,
            final Callback callback) {
        if (isUpdating) {
            if (callback != null) {
                callback.callback(false);
            }
            return;
        }
        Logger.getDefaultLogger().debug(TAG, "开始下载归属地数据库");
        isUpdating = true;
        String fileName = FileConstant.getDbFilePath() + "/telno..7z";
        PhoneShowDownloadRequest request = new PhoneShowDownloadRequest(new PSDownloadItem("x13",
                url, "telno..7z", FileConstant.getDbFilePath() + File.separator),
                new PSDownloadItemListener() {
                    @Override
                    public void onDownloadStart(PSDownloadItem item) {
                    }

                    @Override
                    public void onDownloadProgress(PSDownloadItem item) {

                    }

                    @Override
                    public void onDownloadError(PSDownloadItem item, int errorCode) {
                        Logger.getDefaultLogger().debug(TAG, "归属地数据库下载失败");
                        isUpdating = false;
                        if (null != callback) {
                            callback.callback(false);
                        }
                    }

                    @Override
                    public void onDownloadComplete(PSDownloadItem item) {
                        Logger.getDefaultLogger().debug(TAG, "归属地数据库下载成功，准备替换");
                        if (null != item && new File(item.getFilePath()).exists()) {
                            File tmpFile = new File(item.getFilePath());
                            String folder = FileConstant.getDbFilePath() + "/tmp";
                            // Extracting into a separate tmp folder leaves the live database
                            // untouched until extraction has succeeded.
                            boolean failed = AndUn7z.extract7zFailed(tmpFile.getAbsolutePath(), folder);
                            if (failed) {
                                tmpFile.delete();
                                FileUtils.delFolder(folder);
                            } else {
                                Logger.getDefaultLogger().debug(TAG, "关闭正在使用的归属地数据库");
                                // The open database is closed before its file is overwritten.
                                TelNoDB.closeDB();
                                File source = new File(folder + "/TelNo.db");
                                File target = new File(FileConstant.getDbFilePath() + "/TelNo.db");
                                FileUtils.copyfile(source, target, true, true);
                                Logger.getDefaultLogger().debug(TAG, "归属地数据库替换成功");
                                // The version is saved only after the copy. After a failed
                                // extraction the old number stays, so the next check downloads
                                // again.
                                saveLocalVersionNo(versionNo);
                                tmpFile.delete();
                                FileUtils.delFolder(folder);
                            }
                            if (null != callback) {
                                // true only when the new database was installed; isUpdating is
                                // cleared after the callback.
                                callback.callback(!failed);
                            }
                            isUpdating = false;
                        } else {
                            isUpdating = false;
                            if (null != callback) {
                                callback.callback(false);
                            }
                        }
                    }
                }
        );
        request.startDownload();
    }

    /**
     * Receives true only when a newer database was downloaded and installed; every skip or failure
     * path reports false.
     */
    public interface Callback {
        void callback(final boolean isSuccess);
    }
}
