/*
 * Main screen activity that hosts HomeTabFragment, binds a player service and an update service,
 * and handles exit through the back key. onCreate adds the fragment, binds both services and
 * checks the contact permission; onDestroy clears the static instance if it still points here and
 * releases both bindings. A back press asks for confirmation when the update service reports
 * pending manual downloads; otherwise it needs a second press within three seconds before the
 * process is killed.
 */
package com.iflytek.phoneshow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.helper.BroadcastUtils;
import com.iflytek.libappupdate.UpgradeManager;
import com.iflytek.libframework.memleak.LifeCircleLogActivity;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;
import com.iflytek.phresanduser.R;

public class HomeTabActivity extends LifeCircleLogActivity {

    private HomeTabFragment homeTabFragment;

    public HomeTabActivity() {
        instance = this;
    }

    private static HomeTabActivity instance;

    public static synchronized HomeTabActivity getInstance() {

        if (instance == null) {
            instance = new HomeTabActivity();
        }

        return instance;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HomeTabActivity.class);
        context.startActivity(intent);
    }

    private IPhoneShowUpdater updater;
    /**
     * Sets updater while the update service is bound; onKeyDown reads it to check for pending
     * manual downloads.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            updater = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updater = IPhoneShowUpdater.Stub.asInterface(service);
        }
    };

    private void checkAndBindService() {
        try {
            // The service class is loaded by name, so if it cannot be found the exception is
            // swallowed and updater stays null.
            Intent service = new Intent(HomeTabActivity.this, Class.forName("com.iflytek.phoneshow.services.UpdatePhoneShowService"));
            bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.psres_hometab_activity);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (homeTabFragment == null) {
            homeTabFragment = new HomeTabFragment();
            transaction.add(R.id.fragment_container, homeTabFragment);
        } else {
            transaction.show(homeTabFragment);
        }

        transaction.commitAllowingStateLoss();

        instance = this;

        bindPlayerService();

        checkAndBindService();

        // 验证是否已经获取到了读取通讯录权限
        if (QueryContactHelper.checkPermissionAndTryQuery(this)) {
            // Sent when the helper returns true; a later grant for request code 3 sends the same
            // action from onRequestPermissionsResult.
            BroadcastUtils.sendBroadcast(this, "action.verify.contact.permission.success");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first result is read; an empty grantResults array throws, and the catch
            // drops the exception.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
                Log.d("jdoe", "申请权限成功");
                BroadcastUtils.sendBroadcast(this, "action.verify.contact.permission.success");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        unBindPlayerService();
        // unbindService throws IllegalArgumentException when the update service was never bound,
        // for example when its class failed to load; that case is ignored.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
        serviceConnection = null;
    }

    private boolean mIsBindService = false;
    private ServiceConnection mPlayerConnection = null;

    private PSPlayerService mPlayer = null;

    /**
     * Rebinds when no player is connected and no binding is recorded; mPlayer is filled in later
     * by onServiceConnected, so this call can still return null.
     */
    public PSPlayerService getPlayer() {
        if (mPlayer == null && !mIsBindService) {
            unBindPlayerService();
            bindPlayerService();
        }
        return mPlayer;
    }

    private void unBindPlayerService() {
        // Unbinding uses the same cached connection as the bind, then stops the service because
        // bindPlayerService also started it explicitly.
        if (PhoneShowAPIImpl.getApplicationContext() != null && mIsBindService) {
            PhoneShowAPIImpl.getApplicationContext().unbindService(this.initPlayerConnection());
            mIsBindService = false;
            Intent intent = new Intent(PhoneShowAPIImpl.getApplicationContext(), PSPlayerService.class);
            PhoneShowAPIImpl.getApplicationContext().stopService(intent);
        }
    }

    private void bindPlayerService() {
        if (PhoneShowAPIImpl.getApplicationContext() != null && !mIsBindService) {
            Intent intent = new Intent(PhoneShowAPIImpl.getApplicationContext(), PSPlayerService.class);
            PhoneShowAPIImpl.getApplicationContext().startService(intent);
            // Storing bindService's result means a failed bind leaves the flag false, so a later
            // call can try again.
            mIsBindService = PhoneShowAPIImpl.getApplicationContext().bindService(intent, this.initPlayerConnection(), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Created once and reused, because unbindService must receive the same connection object that
     * was passed to bindService.
     */
    private ServiceConnection initPlayerConnection() {
        if (mPlayerConnection == null) {
            mPlayerConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.getDefaultLogger().error("asmith", "player service onServiceDisconnected");
                    mPlayer = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Logger.getDefaultLogger().error("asmith", "player service onServiceConnected");
                    // Only a local binder yields a player; any other binder leaves mPlayer
                    // unchanged.
                    if (service instanceof PSPlayerService.LocalPlayerServiceBinder) {
                        PSPlayerService.LocalPlayerServiceBinder binder = (PSPlayerService.LocalPlayerServiceBinder) service;
                        mPlayer = binder.getPlayerService();
                    }
                }
            };
        }

        return mPlayerConnection;
    }

    private long onKeyDownTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            try {
                // Choosing exit in the dialog broadcasts client.exit and finishes the activity;
                // any exception from the remote call falls back to the double-press exit.
                if (updater != null && ArrayUtil.size(updater.getManulDownloadItems()) > 0) {
                    new TwoSelectionDialog(this, "好友秀更新还未完成，是否退出客户端?", "取消", "退出", false, new TwoSelectionDialog.IOnSelectListener() {
                        @Override
                        public void onSelected(TwoSelectionDialog dialog) {
                            BroadcastUtils.sendBroadcast(HomeTabActivity.this, "client.exit");
                            HomeTabActivity.this.finish();
                        }
                    }).show(getFragmentManager(), null);
                } else
                    exitUseTime();
            } catch (Exception e) {
                exitUseTime();
            }

            // The back key is consumed in every branch, so the default back handling never runs.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出程序方法
     */
    private void exitUseTime() {
        // Example: with onKeyDownTime at 0, a press at 10000 ms gives 10000 > 3000, so the time is
        // stored and the toast shows; a press at 12000 ms gives 2000 and exits, while a press at
        // 14000 ms restarts the window.
        long onKeyDownTime2 = System.currentTimeMillis();
        if (onKeyDownTime2 - onKeyDownTime > 3000) {
            onKeyDownTime = onKeyDownTime2;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
        } else {
            PhoneShowAPIImpl.setClientRunning(false);
            UpgradeManager.getInstance(this).cancelUpgrade();
            SIDManager.updateSID(this);
            finish();
            // The kill is posted to the main looper so that finish() and the cleanup calls above
            // complete before the process ends.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
