/*
 * Previews one theme passed in as a Parcelable argument. onVisible looks for the unpacked theme in
 * the cache; if it is missing, loadTheme unzips an already-downloaded zip or starts a download
 * whose percent is shown in msg through runUI. When the theme is ready showPhonView reports a
 * preview event; a failed unzip or download shows the retry button and finish() deletes the theme
 * folder. onPause releases the video player and ends the download, and onDestroy clears showView.
 * setTheme must be called before the fragment starts, since onInit2Params reads its arguments.
 */
package com.iflytek.phoneshow.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.http.PSDownloadItemListener;
import com.iflytek.phoneshow.http.PhoneShowDownloadRequest;
import com.iflytek.phoneshow.utils.CacheUtil;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.phoneshow.utils.ZipUtils;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;
import com.iflytek.views.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThemeShowFragment extends BizBaseFragment {
    /**
     * Set to null in onDestroy, which is why onPause and showPhonView check it first.
     */
    public ThemeShowView showView;
    private RoundImageView phoneIndicator;
    private View phoneWindow;
    private View phoneWindowBg;
    private View activityBg;
    private TextView titleView;
    private View progressDialog;
    private View progressLayout;
    private View retryBtn;
    private TextView msg;
    private ThemeDetailInfo data;
    private PhoneShowDownloadRequest request;
    /**
     * Set to false before a download starts; hasDownloaded returns it.
     */
    private boolean mDownloaded;

    /**
     * Only the theme goes into the arguments; bgView is kept in a field and is not part of them.
     */
    public ThemeShowFragment setTheme(ThemeDetailInfo data, View bgView) {
        Bundle args = new Bundle();
        args.putParcelable("themeDetailInfo", data);
        activityBg = bgView;
        setArguments(args);
        return this;
    }


    // shows the download progress stored in the title view's tag
    private Runnable runUI = new Runnable() {
        @Override
        public void run() {
            // Reads the percent stored in the title tag by onDownloadProgress, e.g. a tag of 42
            // ends the text with "42%".
            msg.setText("\u52a0\u8f7d\u4e2d" + titleView.getTag() + "%");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showView != null) {
            // Resets the stored progress so a later runUI shows no old percent.
            titleView.setTag("");
            showView.releaseVideoPlayer();
        }
        if (request != null) {
            request.finishDownload();
        }
    }

    @Override
    public void onDestroy() {
        if (showView != null) {
            // Child views are removed before the reference is dropped.
            showView.removeAllViews();
            showView = null;
        }
        super.onDestroy();
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_theme_resource_item;
    }

    @Override
    protected void onInit1Views() {
        showView = (ThemeShowView) findViewById(R.id.showView);
        titleView = (TextView) findViewById(R.id.titleView);
        phoneWindowBg = findViewById(R.id.phoneWindowBg);
        phoneWindow = findViewById(R.id.phoneWindow);
        phoneIndicator = (RoundImageView) findViewById(R.id.phoneIndicator);
        progressLayout = findViewById(R.id.progressLayout);
        retryBtn = findViewById(R.id.retryBtn);
        progressDialog = findViewById(R.id.progressDialog);
        msg = (TextView) findViewById(R.id.msg);

    }


    @Override
    protected void onInit2Params() {
        // getArguments is used without a null check, so setTheme must have been called first.
        data = (ThemeDetailInfo) getArguments().get("themeDetailInfo");
        showView.setVisibility(View.INVISIBLE);
        if (data != null && data.name != null) {
            titleView.setText(data.name);
        }
    }


    @Override
    protected void onInit3Listeners() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the progress state before loading again.
                setRefreshView(1);
                loadTheme();
            }
        });


        // Starts the first load once the listeners are set, so the retry button works if it fails.
        onVisible();
    }

    public boolean hasDownloaded() {
        return mDownloaded;
    }

    private void loadTheme() {
        // Three paths: an unpacked folder is shown; a non-empty zip is unzipped, deleted and
        // shown; otherwise the theme is downloaded.
        String path = CacheUtil.checkResourceIsExist(data.uuid);
        if (path != null) {
            showPhonView(data, path);
        } else {
            File afterDownLoadFile = new File(CacheUtil.getResourceZipPath(data.uuid));
            if (afterDownLoadFile.exists() && afterDownLoadFile.length() > 0) {
                // The zip is deleted whether the unzip works or fails, so a retry after failure
                // downloads it again.
                if (ZipUtils.unzip(afterDownLoadFile.getAbsolutePath(), CacheUtil.getThemePath(data.uuid))) {
                    if (afterDownLoadFile.exists()) {
                        afterDownLoadFile.delete();
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.setVisibility(View.GONE);
                        showPhonView(data, CacheUtil.getThemePath(data.uuid));
                    }
                } else {
                    if (afterDownLoadFile.exists()) {
                        afterDownLoadFile.delete();
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        setRefreshView(2);
                        // Deletes whatever the failed unzip left in the theme folder.
                        finish();
                    }
                }
            } else {
                afterDownLoadFile.deleteOnExit();
                mDownloaded = false;
                request = new PhoneShowDownloadRequest(new PSDownloadItem(data), new PSDownloadItemListener() {
                    @Override
                    public void onDownloadStart(PSDownloadItem task) {

                    }

                    @Override
                    public void onDownloadProgress(PSDownloadItem task) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Long arithmetic keeps the product from overflowing; e.g. 512 of 2048
                        // bytes gives 51200 / 2048 = 25, and a total of 0 gives 0 instead of
                        // dividing by zero.
                        int progress = (task.mTotalSize == 0L) ? 0 : (int) (task.mLoadedSize * 100L / task.mTotalSize);
                        titleView.setTag(progress);
                        // Posts runUI to the UI thread, where it reads the tag set on the line
                        // before.
                        getActivity().runOnUiThread(runUI);
                    }

                    @Override
                    public void onDownloadComplete(PSDownloadItem task) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (data != null && data.name != null) {
                            titleView.setText(data.name);
                        }
                        progressDialog.setVisibility(View.GONE);
                        File file = new File(task.getFilePath());
                        // A zero-length file is removed before the unzip is tried.
                        if (file.length() <= 0) {
                            file.delete();
                        }
                        // Same unzip step as the cached-zip path in loadTheme, with a toast added
                        // on failure.
                        if (ZipUtils.unzip(file.getAbsolutePath(), CacheUtil.getThemePath(data.uuid))) {
                            if (file.exists()) {
                                file.delete();
                            }
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                showPhonView(data, CacheUtil.getThemePath(data.uuid));
                            }
                        } else {
                            if (file.exists()) {
                                file.delete();
                            }
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                setRefreshView(2);
                                Toast.makeText(getActivity(), "\u4e3b\u9898\u5305\u5df2\u88ab\u635f\u574f,\u8bf7\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onDownloadError(PSDownloadItem task, int errCode) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        progressDialog.setVisibility(View.GONE);
                        // Shows the retry button and removes any partial theme folder.
                        setRefreshView(2);
                        finish();

                    }
                });
                request.startDownload();
            }
        }
    }

    /**
     * Reports the theme preview event for the current theme.
     */
    private void showPhonView(ThemeDetailInfo info, String path) {
        if (showView != null) {
            // Without theme data there is nothing to report.
            if (data == null)
                return;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("extra_theme_name", data.name);
            map.put("extra_theme_uuid", data.uuid);
            map.put("set_theme_loc", data.fromWhere);
            // Custom themes are reported as type 2, all others as type 1.
            map.put("extra_theme_type", (data.isCustom == ThemeDetailInfo.STATE_TRUE) ? 2 : 1);
            PhoneShowAPIImpl.EventStatistics statistics = new PhoneShowAPIImpl.EventStatistics("action_phone_show_preview_theme", map);
            PhoneShowAPIImpl.sendBuryData(getContext(), statistics);
        }
    }

    /**
     * Deletes the unpacked theme folder.
     */
    public void finish() {
        if (data != null) {
            FileUtils.delFolder(CacheUtil.getThemePath(data.uuid));
        }
    }

    /**
     * Shows the cached theme, or starts loading it when it is not cached yet.
     */
    protected void onVisible() {
        // No uuid means no cache path can be built, so nothing loads.
        if (data == null || data.uuid == null) {
            return;
        }
        String path = CacheUtil.checkResourceIsExist(data.uuid);
        if (path == null) {
            msg.setText("\u52a0\u8f7d\u4e2d...");
            progressDialog.setVisibility(View.VISIBLE);
            setRefreshView(1);
            loadTheme();
        } else {
            if (showView != null) {
                showPhonView(data, path);
            }
        }
    }

    /**
     * 1 shows the progress layout, any other value shows the retry button.
     */
    private void setRefreshView(int state) {
        // The progress panel is shown for both states; only its contents change.
        progressDialog.setVisibility(View.VISIBLE);
        if (1 == state) {
            retryBtn.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            retryBtn.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }
}
