/*
 * Runs the settings screen: it shows three on/off switches read from PhoneShowSettings, reports
 * and clears cache sizes, and offers about and logout actions. The local show switch and the other
 * show switch flip and persist at once on click. The user's own net show switch first sends a
 * config request and only flips in onRequestResponse once the server reports success; with no usid
 * it opens the login dialog instead, and onLoginSuc reloads that switch. Cache work runs on
 * TaskExecutor and posts its results back with runOnUiThread. An update service is bound in
 * onCreate and unbound in onDestroy, where any pending request is also cancelled.
 */
package com.iflytek.phoneshow.user;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.about.AboutActivity;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.init.cfg;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.OpenNet;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.m_userconfig;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the HttpRequestListener for the net show request sent by switchNetShow, and as the
 * OnLoginListener for the login dialog opened from onClick.
 */
public class SettingsActivity extends PhoneShowBaseTitleActivity implements  HttpRequestListener, DialogLoginLogic.OnLoginListener  {
    private View mLocalShow;
    private View mMineNetShow;
    private View mOtherShow;

    private View mCahce;
    private TextView mCacheCount;
    private View mAbout;
    /**
     * These three flags mirror what the switch images show, so every change goes through
     * setChecked together with the flag.
     */
    private boolean mLocalShowOn;
    private boolean mMinNetShowOn;
    private boolean mOtherShowOn;
    private ImageView mLocalShowSwitch;
    private ImageView mMinNetShowSwitch;
    private ImageView mOtherShowSwitch;
    /**
     * Empty or null means no logged-in user for net show purposes; it also keys the per-user net
     * show setting, and onLoginSuc replaces it.
     */
    private String mUsid;

    private View mLogout;
    /**
     * Holds the in-flight net show request; onRequestResponse matches responses against it by
     * identity, so setting it to null makes late responses ignored.
     */
    private SmartCallPostRequest mMofidyRequest;

    private View mLogOutLayout;

    /**
     * This is set when the service connects and cleared on disconnect. unBindService relies on
     * hasBindService to know whether a binding is live.
     */
    private IPhoneShowUpdater phoneShowUpdater = null;
    private boolean hasBindService = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the IPhoneShowUpdater interface.
            phoneShowUpdater = IPhoneShowUpdater.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            phoneShowUpdater = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndBindService();
    }

    @Override
    protected String getCurLoc() {
        return "2007";
    }

    /**
     * The service class is looked up by name; if Class.forName or bindService throws, the empty
     * catch leaves hasBindService false, so unBindService will not call unbindService.
     */
    private void checkAndBindService() {
        if (!hasBindService) {
            try {
                Class<?> cls = Class.forName("com.iflytek.phoneshow.services.UpdatePhoneShowService");
                Intent service = new Intent(SettingsActivity.this, cls);
                bindService(service, serviceConnection, BIND_AUTO_CREATE);
                hasBindService = true;
            } catch (Exception e) {
            }
        }
    }

    private void unBindService() {
        if (hasBindService) {
            unbindService(serviceConnection);
            hasBindService = false;
            // Cleared here as well because Android does not call onServiceDisconnected after an
            // explicit unbind.
            phoneShowUpdater = null;
        }
    }


    @Override
    protected View getContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.psres_settings_activity, null);
        // The usid is read before the switches because isMyNetShowOn needs it as its key.
        mUsid = UserManager.getInstance(this).getUsid();
        mLocalShow = contentView.findViewById(R.id.open_local_show_layout);
        mMineNetShow = contentView.findViewById(R.id.open_net_show_layout);
        mOtherShow = contentView.findViewById(R.id.open_show_other_netshow_layout);

        mCahce = contentView.findViewById(R.id.cache_layout);
        mCacheCount = (TextView) contentView.findViewById(R.id.cache_count);
        mAbout = contentView.findViewById(R.id.about_layout);

        mLocalShowSwitch= (ImageView) contentView.findViewById(R.id.local_show_switch);
        mMinNetShowSwitch= (ImageView) contentView.findViewById(R.id.net_show_switch);
        mOtherShowSwitch= (ImageView) contentView.findViewById(R.id.show_other_show_switch);

        mLocalShow.setOnClickListener(this);
        mMineNetShow.setOnClickListener(this);
        mOtherShow.setOnClickListener(this);
        mCahce.setOnClickListener(this);
        mAbout.setOnClickListener(this);

        mLocalShowSwitch.setOnClickListener(this);
        mMinNetShowSwitch.setOnClickListener(this);
        mOtherShowSwitch.setOnClickListener(this);

        PhoneShowSettings phoneShowSettings = PhoneShowSettings.getInstance(this);
        mLocalShowOn = phoneShowSettings.isLocalShowOn();
        mMinNetShowOn = phoneShowSettings.isMyNetShowOn(mUsid);
        mOtherShowOn = phoneShowSettings.isTaNetShowOn();

        setChecked(mLocalShowSwitch, mLocalShowOn);
        setChecked(mMinNetShowSwitch, mMinNetShowOn);
        setChecked(mOtherShowSwitch, mOtherShowOn);

        mLogOutLayout = contentView.findViewById(R.id.logout_layout);
        mLogout = contentView.findViewById(R.id.confirm);
        mLogout.setOnClickListener(this);

        // The logout row stays hidden while no one is logged in; onLoginSuc makes it visible
        // again.
        if (!UserManager.getInstance(this).isLogin()) {
            mLogOutLayout.setVisibility(View.GONE);
        }

        // Runs on a background thread; the cache label is filled in later through runOnUiThread.
        calcCacheSizeinBg();
        return contentView;
    }

    /**
     * Builds an m_userconfig with the common request params and a single cfg entry whose value is
     * OpenNet serialized to JSON, with opennet "1" to open and "0" to close. The new request
     * replaces mMofidyRequest, and a wait dialog is shown until onRequestResponse dismisses it.
     */
    private void switchNetShow(boolean isOpen) {
        m_userconfig userConfig = new m_userconfig();
        SmartCallReqParamsUtils.setCommonParams(userConfig, this);
        ArrayList<cfg> cfgs = new ArrayList<>();
        cfg config = new cfg();
        config.k = "smartcall:userconfig";
        OpenNet openNet = new OpenNet();
        openNet.opennet = isOpen?"1":"0";
        config.v = JSONObject.toJSONString(openNet);
        cfgs.add(config);
        userConfig.cfgs = cfgs;
        mMofidyRequest = new SmartCallPostRequest(SIDManager.getSID(this), this, userConfig);
        mMofidyRequest.startRequest(this);
        showWaitDlg(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the wait dialog drops the request, so a response that arrives later fails the
        // identity check in onRequestResponse.
        if (mMofidyRequest != null) {
            mMofidyRequest.cancelReq();
            mMofidyRequest = null;
        }
    }

    private void setChecked(ImageView switchView, boolean isChecked) {
        if (isChecked) {
            switchView.setImageResource(R.drawable.psres_switch_on);
        } else {
            switchView.setImageResource(R.drawable.psres_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Local and other-show switches need no server, so the flag, the image and the stored
        // setting change together.
        if (v == mLocalShow || v == mLocalShowSwitch) {
            mLocalShowOn = !mLocalShowOn;
            setChecked(mLocalShowSwitch, mLocalShowOn);
            PhoneShowSettings.getInstance(this).setLocalShowSwitch(mLocalShowOn);
        } else if (v == mMineNetShow || v == mMinNetShowSwitch) {
            // The net show switch is only flipped once the server accepts the change
            boolean newStatus = !mMinNetShowOn;
            if (StringUtils.isNotEmpty(mUsid)) {
                switchNetShow(newStatus);
            } else {
                // After a successful login, onLoginSuc stores the usid; the user must tap again to
                // send the request.
                BaseDialog baseDialog = new BaseDialog(this, R.layout.psres_dialog_login, new DialogLoginLogic(this, this, mLoc));
                baseDialog.show();
            }
        } else if (v == mOtherShow || v == mOtherShowSwitch) {
            mOtherShowOn = !mOtherShowOn;
            setChecked(mOtherShowSwitch, mOtherShowOn);
            PhoneShowSettings.getInstance(this).setTaNetShowSwitch(mOtherShowOn);
        } else if (v == mCahce) {
            cleanCache();
        } else if (v == mAbout) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v == mLogout) {
            // Only the right-hand button acts: it clears the stored user info and closes the
            // screen. The left button just dismisses the dialog.
            TwoSelectionDialog dialog = new TwoSelectionDialog(this, "你确定要退出登录吗?", "取消", "退出", new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                @Override
                public void onClickMessage(TwoSelectionDialog selectionDialog) {

                }

                @Override
                public void onClickLeft(TwoSelectionDialog selectionDialog) {
                    selectionDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onClickRight(TwoSelectionDialog selectionDialog) {
                    selectionDialog.dismissAllowingStateLoss();
                    UserManager.getInstance(SettingsActivity.this).clearUserInfo();
                    finish();
                }

                @Override
                public void onDismiss(TwoSelectionDialog selectionDialog) {

                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    private void cleanCache() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Clears the image cache, then deletes the audio cache and crop temp directories.
                // The label is then reset to the empty text without measuring again.
                com.daimajia.slider.library.image.FrescoUtils.clearCache();
                CacheDirManager manager = CacheDirManager.getInstance();
                manager.deleteRecursively(new File(CacheDirManager.getAudioCacheDir()));
                manager.deleteRecursively(new File(CacheDirManager.getCropTempDir()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.psres_clear_cache_complete, Toast.LENGTH_LONG);
                        mCacheCount.setText(R.string.psres_clear_cache_empty_format);
                    }
                });
            }
        });
    }

    private void calcCacheSizeinBg() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CacheDirManager cacheDir = CacheDirManager.getInstance();
                long audioSize = cacheDir.calculateSize(new File(CacheDirManager.getAudioCacheDir()));
                long imageSize = com.daimajia.slider.library.image.FrescoUtils.getCacheSize();
                final long cropSize = cacheDir.calculateSize(new File(CacheDirManager.getCropTempDir()));
                // The sum is in bytes, held as a float so the divisions below keep fractions.
                // Under 100 bytes it shows as empty; 51200 bytes shows as 50.0 in the K format;
                // 3145728 shows as 3.0 in the M format; anything of 1073741824 or more uses the G
                // format.
                final float total = audioSize + cropSize + imageSize ;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String count;
                        if (total < 100) {
                            count = getString(R.string.psres_clear_cache_empty_format);
                        } else if (total < 1024 * 1024) {
                            float countF = total/ 1024;
                            count = getString(R.string.psres_clear_cache_in_k_format, countF);
                        } else if (total < 1024 * 1024 * 1024){
                            float countF = total/ (1024 * 1024);
                            count = getString(R.string.psres_clear_cache_in_m_format, countF);
                        } else {
                            float countF = total/ (1024 * 1024 * 1024);
                            count = getString(R.string.psres_clear_cache_in_g_format, countF);
                        }

                        mCacheCount.setText(count);
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels a pending net show request so no response reaches this finished screen, then
        // releases the service binding.
        super.onDestroy();
        if (mMofidyRequest != null) {
            mMofidyRequest.cancelReq();
            mMofidyRequest = null;
        }
        unBindService();
    }

    @Override
    protected void onClickRightBtn() {

    }

    @Override
    protected String getActivtyTitle() {
        return "系统设置";
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    public void onRequestResponse(HttpResult result, int requestTag) {
        // Ignores responses from any request other than the current net show request.
        if (result.getHttpRequest() == mMofidyRequest) {
            dismissWaitDlg();
            if (requestTag == 0) {
                if (result.requestSuc()) {
                    // The new state is derived as the opposite of the current one, because the
                    // request was sent with that opposite value; the switch, the flag and the
                    // per-user setting all change only here.
                    boolean nowStatus = !mMinNetShowOn;
                    mMinNetShowOn = nowStatus;
                    setChecked(mMinNetShowSwitch, nowStatus);
                    PhoneShowSettings.getInstance(this).setMyNetShowSwitch(nowStatus, mUsid);
                    if (nowStatus) {
                        toast("网络去电秀已开启");
                    } else {
                        toast("网络去电秀已关闭");
                    }
                } else {
                    // On failure the result is cast to BaseSmartCallResult and its retdesc text is
                    // shown to the user.
                    BaseSmartCallResult baseSmartCallResult = (BaseSmartCallResult) result;
                    toast(baseSmartCallResult.retdesc);
                }
            } else if (1 == requestTag) {
                // load error
                if (NetworkHelper.isNetworkAvailable(this)) {
                    toast(R.string.network_err_please_retry, Toast.LENGTH_LONG);
                } else {
                    toast(R.string.check_internet_and_reload, Toast.LENGTH_LONG);
                }
            } else if (2 == requestTag) {
                // time out
                toast(R.string.network_time_out, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * A null user changes nothing. Otherwise the net show switch is reloaded for the new usid and
     * the logout row is shown.
     */
    @Override
    public void onLoginSuc(MatrixUser user, boolean isNewer) {
        if(user != null) {
            // Storing the new usid lets the next net show tap send the request. The switch image
            // is reloaded for this user.
            mUsid = user.userid;
            mMinNetShowOn = PhoneShowSettings.getInstance(this).isMyNetShowOn(mUsid);
            setChecked(mMinNetShowSwitch, mMinNetShowOn);
            mLogOutLayout.setVisibility(View.VISIBLE);
        }
    }
}
