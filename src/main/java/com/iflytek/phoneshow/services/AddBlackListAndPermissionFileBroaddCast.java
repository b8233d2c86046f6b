/*
 * Handles two actions. For add.black.list, a number in the add.now extra is blacklisted at once.
 * Without that extra, the number stored by AddBlackListManager is blacklisted after a 10-second
 * delay. For download.permission.file, the permission file at the given URL is downloaded into the
 * download directory. The blacklist callback clears the stored number whether the add succeeds or
 * fails, and shows a toast only when the network is Wi-Fi.
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.log.Logger;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.http.PhonePermissionHttp;
import com.iflytek.phoneshow.module.display.BlackListPresenter;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.utility.NetworkUtils;

public class AddBlackListAndPermissionFileBroaddCast extends BroadcastReceiver implements BlackListPresenter.IOnAddBlackListListener {
    public static final String ADD_BLACK_LIST = "add.black.list";
    public static final String ADD_NOW = "add.now";
    public static final String DOWNLOAD_PERMISSION_FILE = "download.permission.file";
    public static final String PERMISSION_URL = "permission.url";
    /**
     * Created lazily with the looper of the thread that first runs onReceive, and reused by later
     * broadcasts delivered to the same instance.
     */
    private Handler handler;
    /**
     * Overwritten on each broadcast. onAddBlackListFinish uses it to reach AddBlackListManager and
     * the network state, and does nothing while it is null.
     */
    private Context mContext;

    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        String action = intent.getAction();
        Logger.getDefaultLogger().error("devuser ", "onReceive:" + action);
        if (ADD_BLACK_LIST.equalsIgnoreCase(action)) {
            // If add.now is present but holds null, the method returns without falling back to the
            // stored number.
            if (intent.hasExtra(ADD_NOW)) {
                String phone = intent.getStringExtra(ADD_NOW);
                if (phone != null) {
                    BlackListPresenter.getInstance().addToBlackList(context, phone, null, null, this);
                    return;
                }
                return;
            }
            // Reads the number previously saved with savaBlackPhoneInfo. If none is stored,
            // nothing is scheduled.
            final String phone2 = AddBlackListManager.getInstance(context.getApplicationContext()).getBlackPhoneInfo();
            if (phone2 != null) {
                if (this.handler == null) {
                    this.handler = new Handler();
                }
                // The add runs 10000 ms later, on the handler's thread, using the number read at
                // receive time.
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        Logger.getDefaultLogger().error("devuser", "phone Runnable:" + phone2);
                        BlackListPresenter.getInstance().addToBlackList(context, phone2, null, null, AddBlackListAndPermissionFileBroaddCast.this);
                    }
                }, 10000);
            }
        } else if (DOWNLOAD_PERMISSION_FILE.equalsIgnoreCase(action)) {
            String downloadpath = intent.getStringExtra(PERMISSION_URL);
            // An empty or missing URL skips the download entirely.
            if (StringUtils.isNotEmpty(downloadpath)) {
                CacheDirManager.getInstance();
                PhonePermissionHttp.loadPermisionInfo("1", downloadpath, "permission.txt", CacheDirManager.getDownloadDir());
            }
        }
    }

    /**
     * The intent carries no add.now extra, so the receiver takes the delayed path that uses the
     * stored number.
     */
    public static void sendAddBlackBroadCast(Context context) {
        Logger.getDefaultLogger().error("devuser ", "sendAddBlackBroadCast:");
        context.sendBroadcast(new Intent(ADD_BLACK_LIST));
    }

    public static void sendDownloadFileBroadCast(Context context, String downloadpath) {
        Logger.getDefaultLogger().error("devuser ", "sendDownloadFileBroadCast:");
        Intent intent = new Intent(DOWNLOAD_PERMISSION_FILE);
        intent.putExtra(PERMISSION_URL, downloadpath);
        context.sendBroadcast(intent);
    }

    public void onAddBlackListStarted(BlackListPresenter presenter, Object extra, Object obj) {
    }

    /**
     * Both outcomes clear the stored number, so a later add.black.list broadcast will not retry
     * the same one. The toast appears only when the network name is judged to be Wi-Fi.
     */
    public void onAddBlackListFinish(BlackListPresenter presenter, boolean success, Object extra, Object obj) {
        if (this.mContext != null) {
            if (success) {
                if (NetworkUtils.isWifi(NetworkUtils.getNetworkName(this.mContext))) {
                    ToastMaker.showShortToast("加入黑名单成功");
                }
                AddBlackListManager.getInstance(this.mContext).clearBlackInfo();
                return;
            }
            if (NetworkUtils.isWifi(NetworkUtils.getNetworkName(this.mContext))) {
                ToastMaker.showShortToast("加入黑名单失败");
            }
            AddBlackListManager.getInstance(this.mContext).clearBlackInfo();
        }
    }
}
