/*
 * Runs the app's self-update flow. A check reply reaches onRequestResponse, is kept in checkResult
 * and shown as an upgrade dialog. Accepting the dialog calls startDownload, which hands a
 * single-APK group to DownloadManager with this object as its DownloadCallback. Progress is shown
 * in a notification and, for uptp "1", in a circular percent dialog. When the download completes,
 * the file is opened with the package-archive type so the system installer takes over. Cancel,
 * failure and completion are reported to the UpgradeCallback that getCallback picks from the
 * explicit callback or from checkResult.uptp.
 */
package com.iflytek.libappupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.http.downloader.DownloadCallback;
import com.iflytek.http.downloader.DownloadExtra;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.http.downloader.DownloadManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.CustomAskDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.notify.DownloadNotification;
import com.iflytek.phoneshow.notify.NotifyManager;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.views.CirclePercentDialog;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.io.File;

public class UpgradeManager implements DialogInterface.OnCancelListener, HttpRequestListener, DownloadCallback
{
    /**
     * Every constructor call overwrites this, so it holds the most recently created manager and
     * not only one that getInstance built.
     */
    private static UpgradeManager instance = null;
    public Context context;
    public SmartCallGetRequest checkRequest;
    /**
     * A value of 0 silences showToast and limits the upgrade dialog to the home tab activity, and
     * 1 changes the dialog wording; this class never assigns it, so it stays 0 unless a caller
     * sets it.
     */
    public int updateMode;
    /**
     * The latest check reply; its uptp decides which callback getCallback builds, whether a
     * percent dialog is shown, and how a download error is reported.
     */
    public CheckUpdateResult checkResult = null;
    /**
     * When non-null, getCallback returns this instead of building a callback from uptp.
     */
    private UpgradeCallback callback = null;
    /**
     * Non-null only while a percent dialog exists; its dismiss listener resets it to null, which
     * lets startDownload show a new one.
     */
    private CirclePercentDialog circleDialog;
    private DownloadNotification downloadNotification;
    private boolean downloading;
    private int progressTicks;
    /**
     * The group last handed to DownloadManager, kept so a later startDownload, cancelUpgrade or
     * download error can cancel it.
     */
    private DownloadGroup downloadTask;
    public CustomProgressDialog progressDialog;
    /**
     * Set just before a result is acted on in showUpgradeDialog; this class never reads it.
     */
    public boolean upgradeShown = false;
    
    /**
     * Decoded once and reused for every percent dialog, including the ones rebuilt after the user
     * declines to cancel.
     */
    private Bitmap bannerBitmap;

    
    /**
     * Inherits the empty handlers, so results with uptp "2" ignore cancel, failure and completion.
     */
    public final class DefaultUpgradeCallback extends UpgradeCallback
    {
        
    }
    
    
    // Clears all notifications and kills the process
    public final class ExitUpgradeCallback extends UpgradeCallback
    {
        /**
         * Because every handler ends the process, a forced update that fails, is declined or
         * finishes never returns the user to the running app.
         */
        @Override
        public final void onDownloadFailEvent()
        {
            NotifyManager.clearAllNotify(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        @Override
        public final void onCancelled()
        {
            NotifyManager.clearAllNotify(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Override
        public final void onCompleted()
        {
            NotifyManager.clearAllNotify(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    
    
    public UpgradeManager(Context context)
    {
        this.context = context;
        // The latest manager is the one the notification's cancel (getInstance) reaches, and the
        // static reference keeps it alive for the download, which holds its callback weakly.
        instance = this;
    }
    
    
    /**
     * Creates a manager only when none exists and a context is given, so with no instance and a
     * null context it returns null; once an instance exists the argument is ignored.
     */
    public static UpgradeManager getInstance(Context context)
    {
        if (instance == null)
        {
            if (context != null)
            {
                instance = new UpgradeManager(context);
            }
        }
        return instance;
    }
    
    /**
     * nInfo 0 means the request finished and result holds the reply; 2 is reported as a timeout
     * and 1 as a network error. Any non-null result is cast to CheckUpdateResult.
     */
    @Override
    public void onRequestResponse(HttpResult result, int nInfo)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        
        // A null result is handled before nInfo is looked at, so it always shows the retry
        // message, whatever the status.
        if (result == null)
        {
            showToast(context.getString(R.string.network_err_please_retry));
            return;
        }
        CheckUpdateResult updateResult = (CheckUpdateResult) result;
        // Stored even when requestSuc is false, so getCallback can still read its uptp later.
        checkResult = updateResult;
        if (nInfo == 0)
        {
            if (result.requestSuc())
            {
                showUpgradeDialog(updateResult);
            }
            else
            {
                showToast(updateResult.retdesc);
            }
        }
        else if (2 == nInfo)
        {
            showToast(context.getString(R.string.network_time_out));
        }
        else if (1 == nInfo)
        {
            // Status 1 uses the connectivity check to tell a failed request with a working network
            // apart from no network at all.
            if (NetworkHelper.isNetworkAvailable(context))
            {
                showToast(context.getString(R.string.network_err_please_retry));
            }
            else
            {
                showToast(context.getString(R.string.check_internet_and_reload));
            }
        }
    }
    
    
    /**
     * In silent mode (updateMode 0) every message routed here is dropped; the direct Toast calls
     * elsewhere in the class still show.
     */
    private void showToast(String text)
    {
        if (updateMode != 0)
        {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Cancelling the dialog of a pending check aborts the request and clears the field, so a
     * second cancel does nothing.
     */
    @Override
    public void onCancel(DialogInterface arg0)
    {
        if (checkRequest != null)
        {
            checkRequest.cancelReq();
            checkRequest = null;
        }
    }
    
    
    /**
     * uptp is parsed as a number: 1 gives a new ExitUpgradeCallback, 2 a new
     * DefaultUpgradeCallback, and anything else, including 0, gives null, so every caller checks
     * for null. Each call builds a new instance.
     */
    private UpgradeCallback getCallback()
    {
        UpgradeCallback back = null;
        if (callback != null)
        {
            back = callback;
        }
        else if (checkResult != null)
        {
            int mode = NumberUtils.parseInt(checkResult.uptp);
            switch (mode)
            {
                case 1:
                {
                    back = new ExitUpgradeCallback();
                    break;
                }
                case 2:
                {
                    back = new DefaultUpgradeCallback();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        return back;
    }
    
    
    /**
     * Returns silently when there is no result or the front activity is not a FragmentActivity;
     * exceptions while building the dialog are printed and swallowed.
     */
    public final void showUpgradeDialog(final CheckUpdateResult cu)
    {
        if (cu == null)
        {
            return;
        }
        try
        {
            Activity curActivity = PhoneShowAPIImpl.getCurrentActivity();
            if (curActivity == null)
            {
                return;
            }
            if (!(curActivity instanceof FragmentActivity))
            {
                return;
            }
            FragmentActivity activity = (FragmentActivity) curActivity;
            // In silent mode a dialog appears only on the home tab activity; on any other activity
            // nothing is shown and upgradeShown stays false.
            if (updateMode != 0 || "com.iflytek.phoneshow.HomeTabActivity".equals(activity.getLocalClassName()))
            {
                upgradeShown = true;
                // uptp "0" means the app is already current, and an empty url leaves nothing to
                // download, so in both cases only a message is shown.
                if ("0".equals(cu.uptp))
                {
                    showToast("当前已是最新版本");
                    return;
                }
                if (StringUtils.isEmpty(cu.url))
                {
                    showToast(cu.tips);
                    return;
                }
                String positive = null;
                String negative = "取消";
                String msg = null;
                // Any updateMode other than 0 or 1 leaves msg and positive null.
                switch (updateMode)
                {
                    case 0:
                    {
                        if (StringUtils.isNotEmpty(cu.tips))
                        {
                            msg = cu.tips;
                        }
                        else
                        {
                            msg = "发现新版本，需要升级";
                        }
                        positive = "立即升级";
                        break;
                    }
                    case 1:
                    {
                        if (StringUtils.isNotEmpty(cu.tips))
                        {
                            msg = cu.tips;
                        }
                        else
                        {
                            msg = "检测到新版本，立即更新";
                        }
                        positive = "立即更新";
                        break;
                    }
                }
                CustomAskDialog dialog;
                // The forced and optional dialogs differ only in the last constructor flag. Both
                // send the cancel button and back-press through getCallback, so declining a forced
                // update, where uptp "1" yields ExitUpgradeCallback, ends the process.
                if ("1".equals(cu.uptp))
                {
                    // 强制更新
                    dialog = new CustomAskDialog(activity, msg, null, positive, negative, false, true);
                    dialog.setListener(new CustomAskDialog.OnAskDlgListener()
                    {
                        @Override
                        public void onClickOk()
                        {
                            startDownload(cu.url);
                        }
                        
                        
                        @Override
                        public void onClickCancel()
                        {
                            UpgradeCallback callBack = getCallback();
                            if (callBack != null)
                            {
                                callBack.onCancelled();
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        
                        public void onCancel(DialogInterface arg0)
                        {
                            UpgradeCallback callBack = getCallback();
                            if (callBack != null)
                            {
                                callBack.onCancelled();
                            }
                        }
                    });
                }
                else
                {
                    dialog = new CustomAskDialog(activity, msg, null, positive, negative, false, false);
                    dialog.setListener(new CustomAskDialog.OnAskDlgListener()
                    {
                        @Override
                        public void onClickOk()
                        {
                            startDownload(cu.url);
                        }
                        
                        
                        @Override
                        public void onClickCancel()
                        {
                            UpgradeCallback callBack = getCallback();
                            if (callBack != null)
                            {
                                callBack.onCancelled();
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        
                        public void onCancel(DialogInterface arg0)
                        {
                            UpgradeCallback callBack = getCallback();
                            if (callBack != null)
                            {
                                callBack.onCancelled();
                            }
                        }
                    });
                }
                // With outside touches ignored, the dialog can be closed only through its buttons
                // or back, and both paths are handled above.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Any earlier group is cancelled first. Leftover files at the target path and at its ".temp"
     * companion are then deleted, so the new download does not build on an old file.
     */
    public final void startDownload(String url)
    {
        if (downloadTask != null)
        {
            DownloadManager.getInstance().cancelGroup(downloadTask);
        }
        
        try
        {
            downloadTask = new UpgradeDownloadTask(url);
            // UpgradeDownloadTask always yields exactly one item, so index 0 is its only file.
            String path = downloadTask.getDownloadItemList().get(0).getFilePath();
            if (StringUtils.isNotEmpty(path))
            {
                File file = new File(path);
                if (file.exists())
                {
                    file.delete();
                }
                File file2 = new File(path + ".temp");
                if (file2.exists())
                {
                    file2.delete();
                }
            }
            DownloadManager.getInstance().startDownload(context, downloadTask, this);
            // A forced update gets a percent dialog on the home tab when none is showing. Other
            // updates only toast that the download runs in the background.
            if (checkResult != null && checkResult.uptp.equals("1"))
            {
                if (circleDialog == null)
                {
                    Activity current = PhoneShowAPIImpl.getCurrentActivity();
                    FragmentActivity activity = current instanceof FragmentActivity ? (FragmentActivity) current : null;
                    if (activity == null)
                    {
                        // The download is already started, so leaving here only skips the percent
                        // dialog.
                        return;
                    }
                    if ("com.iflytek.phoneshow.HomeTabActivity".equals(activity.getLocalClassName()))
                    {
                        showCirclePercentDialog(activity);
                    }
                }
            }
            else
            {
                Toast.makeText(context, "升级正在默默进行，稍后精彩呈现", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception t)
        {
            t.printStackTrace();
            if (downloadTask != null)
            {
                DownloadManager.getInstance().cancelGroup(downloadTask);
            }
            Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
            UpgradeCallback callBack = getCallback();
            if (callBack != null)
            {
                callBack.onDownloadFailEvent();
            }
        }
    }
    
    /**
     * The dialog is added as a fragment and committed with state loss allowed, so it can still be
     * shown after the activity has saved its state.
     */
    private void showCirclePercentDialog(FragmentActivity activity)
    {
        final FragmentActivity curActivity = activity;
        circleDialog = new CirclePercentDialog(curActivity, new CirclePercentDialog.CirclePercentDialogListener()
        {
            
            @Override
            public void onCirclePercentDialogDismiss(CirclePercentDialog dialog)
            {
                circleDialog = null;
            }
            
            @Override
            public void onCirclePercentDialogCanceled(final CirclePercentDialog dialog)
            {
                CustomAskDialog askDialog = new CustomAskDialog(curActivity, "确定要取消更新吗？", null, false);
                askDialog.setListener(new CustomAskDialog.OnAskDlgListener()
                {
                    
                    @Override
                    public void onClickOk()
                    {
                        dialog.dismissAllowingStateLoss();
                        UpgradeCallback callBack = getCallback();
                        if (callBack != null)
                        {
                            callBack.onCancelled();
                        }
                    }
                    
                    @Override
                    public void onClickCancel()
                    {
                        showCirclePercentDialog(curActivity);
                    }
                });
                askDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showCirclePercentDialog(curActivity);
                    }
                });
                askDialog.show();
            }
        });
        
        if (bannerBitmap == null)
        {
            bannerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.haibao);
        }
        circleDialog.setCircleBitmap(bannerBitmap);
        circleDialog.setTextPrefix("正在下载 ");
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(circleDialog, getClass().getSimpleName());
        ft.commitAllowingStateLoss();

    }
    
    /**
     * Stops the group, removes the notification and then tells the callback, which for uptp "1"
     * ends the process.
     */
    public final void cancelUpgrade()
    {
        if (downloadTask != null)
        {
            DownloadManager.getInstance().cancelGroup(downloadTask);
        }
        if (downloadNotification != null)
        {
            downloadNotification.remove();
        }
        UpgradeCallback backFront = getCallback();
        if (backFront != null)
        {
            backFront.onCancelled();
        }
    }
    
    
    @Override
    public void onComDownloadStart(DownloadGroup task, DownloadExtra arg1)
    {
        downloading = true;
        downloadNotification = NotifyManager.showUpgradeNotification(context, "开始更新", "小秀正在为您下载更新包", 100, 0);
        downloadNotification.showNotification();
    }
    
    @Override
    public void onComDownloadProgress(DownloadGroup task, long currentSize, long sizeTotal, DownloadExtra arg3)
    {
        if (progressTicks < 20)
        {
            progressTicks++;
        }
        progressTicks = 0;
        // Progress is drawn only after onComDownloadStart has created the notification.
        if (downloadNotification != null)
        {
            // The percent is truncated: 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25.0, so 25.
            // That value goes to the notification and, when one is showing, to the percent dialog.
            double divider = currentSize * 1.0 / sizeTotal * 100;
            int presize = (int) divider;
            downloadNotification.setProgress(100, presize);
            if (circleDialog != null)
            {
                circleDialog.setPercent(presize);
            }
        }
    }
    
    @Override
    public void onComDownloadComplete(DownloadGroup task, DownloadExtra arg1)
    {
        downloading = false;
        if (downloadNotification != null)
        {
            downloadNotification.remove();
        }
        if (circleDialog != null)
        {
            circleDialog.dismissAllowingStateLoss();
        }
        try
        {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The path comes from the group passed in, so it names the file this download wrote.
            String fileName = task.getDownloadItemList().get(0).getFilePath();
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(new File(fileName)), type);
            context.startActivity(intent);
            // onCompleted runs right after the installer is launched; for uptp "1" this kills the
            // app process while the installer runs in its own task.
            UpgradeCallback backFront = getCallback();
            if (backFront != null)
            {
                backFront.onCompleted();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
            UpgradeCallback backFront = getCallback();
            if (backFront != null)
            {
                backFront.onDownloadFailEvent();
            }
        }
    }
    
    @Override
    public void onComDownloadError(DownloadGroup task, int errorCode, DownloadExtra arg2)
    {
        downloading = false;
        if (downloadNotification != null)
        {
            downloadNotification.showDownloadFailedNoti("更新失败");
        }
        if (downloadTask != null)
        {
            DownloadManager.getInstance().cancelGroup(downloadTask);
        }
        if ("1".equals(checkResult.uptp))
        {
            Activity current = PhoneShowAPIImpl.getCurrentActivity();
            FragmentActivity activity = current instanceof FragmentActivity ? (FragmentActivity) current : null;
            // With no FragmentActivity in front, the forced-update failure shows no dialog and is
            // not reported to the callback.
            if (activity == null)
            {
                return;
            }
            TwoSelectionDialog.showSingleSelDialog(activity, "更新失败", "知道了", new TwoSelectionDialog.IOnSelectListener()
            {
                
                @Override
                public void onSelected(TwoSelectionDialog dialog)
                {
                    UpgradeCallback callBack = getCallback();
                    if (callBack != null)
                    {
                        callBack.onDownloadFailEvent();
                    }
                }
            });
        }
        else
        {
            UpgradeCallback callBack = getCallback();
            if (callBack != null)
            {
                callBack.onDownloadFailEvent();
            }
            Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Base class with empty handlers, so subclasses override only the outcomes they react to, and
     * callers can invoke every handler.
     */
    public static class UpgradeCallback
    {
        public void onDownloadFailEvent()
        {
            
        }
        
        public void onCancelled()
        {
            
        }
        
        public void onCompleted()
        {
            
        }
    }
    
    
}
