/*
 * Shows one contact's call show and lets the user act on it: it plays the friend's net show if a
 * local copy exists, and otherwise shows an empty state. The call button either dials the contact,
 * after SIM and CALL_PHONE checks, or opens a share dialog reminding the friend to set a show. The
 * update icon asks the server for the friend's current show; depending on the answer it reports
 * the show deleted, missing or current, or it passes storage, setting and network checks and hands
 * one update item to a bound remote updater service, returns the friend record through setResult
 * and finishes. The service is bound while the view is built, bound again if its binder dies, and
 * unbound in onDestroy.
 */
package com.iflytek.phoneshow.friend;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.system.PermissionUtils;
import com.iflytek.common.system.StorageUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.StatInfo;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phoneshow.dialog.ShareWebDialog;
import com.iflytek.phoneshow.dialog.TwoSelectionDialog;
import com.iflytek.phoneshow.friend.presenter.InvitationDialogExtend;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.QBatchNetcardResult;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.module.display.model.q_batch_netcard;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendShowDetailActivity extends PhoneShowBaseTitleActivity {
    public static final String KEY_CONTACT = "key_show";
    public static final String ADD_UPDATE_TASK = "add_contac_upadte_task";
    /**
     * Result extra key for the SmartCallFriend sent back to the caller, both when the server
     * reports the show deleted and after an update is queued.
     */
    public static final String KEY_SMARTCALLFRIEND = "key_smartcall_friend";
    /**好友是否已删除秀*/
    public static final String KEY_SMARTCALLFRIEND_DEL = "key_smartcall_friend_DEL";
    private SimpleDraweeView mAuthorImg;
    private TextView mNameTv;
    private TextView mCallbtn;
    private TextView mPhoneTv;
    private ThemeShowView mShowView;
    /**
     * Contact read from the launch intent; reqShow replaces its smartCallFriend and clears its
     * netShowBean when the friend's show is gone on the server.
     */
    private Contacters mContacters;
    private ImageView mUpdateShow;
    private View mEmptyLayout;
    private TextView mEmptyTip;
    /**
     * Chooses what the call button does: true dials the contact, false opens the reminder share
     * dialog. getContentView sets it from whether the contact has a server show id, and reqShow
     * sets it false when the server has none.
     */
    private boolean mMakeCallout = false;
    /**
     * Held so onCancel can cancel the pending show query; it is set in reqShow and cleared on
     * cancel.
     */
    private SmartCallPostRequest<q_batch_netcard> request;

    /**
     * Remote updater proxy, null until onServiceConnected and again after a disconnect or binder
     * death. Its calls in downloadItemAndAskNetwork and startUpdateThisItem catch Exception, which
     * also covers the null case, and fall back to default values.
     */
    private IPhoneShowUpdater phoneShowUpdater;
    /**
     * Set only when bindService returns true; onDestroy unbinds only while it is set.
     */
    private boolean mBound = false;

    /**
     * When the service process dies, the dead proxy is detached and dropped, and binding starts
     * again so later update calls can reach a live service.
     */
    private IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (phoneShowUpdater != null) {
                phoneShowUpdater.asBinder().unlinkToDeath(recipient, 0);
                phoneShowUpdater = null;
            }
            // 建立连接
            checkAndBindService();
        }
    };
    /**
     * Resolves the service class by name at run time. Any failure, such as a missing class, is
     * swallowed and leaves mBound and phoneShowUpdater as they were.
     */
    private void checkAndBindService() {
        try {
            String packageName = "com.iflytek.phoneshow.services.UpdatePhoneShowService";
            Class<?> cls = Class.forName(packageName);
            Intent intent = new Intent(this, cls);
            // The binder arrives later through connection's callbacks, so phoneShowUpdater is
            // still null right after this returns.
            if (bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                mBound = true;
            }
        } catch (Exception e) {
        }
    }
    private ServiceConnection connection=new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // Turns the raw binder into the IPhoneShowUpdater interface that every later call
            // uses.
            phoneShowUpdater= IPhoneShowUpdater.Stub.asInterface(iBinder);
            try {
                // Registers recipient so the death of the service process triggers a rebind; a
                // failure here only loses that rebind.
                phoneShowUpdater.asBinder().linkToDeath(recipient, 0);
            } catch (Exception e) {
            }

        }


        public void onServiceDisconnected(ComponentName componentName) {
            phoneShowUpdater=null;
        }

    };

    /**
     * Launch helper: the contact travels as a Serializable extra under KEY_CONTACT, which
     * getContentView casts back to Contacters.
     */
    public static final void start(Context context, Contacters contacters,String loc){
        Intent intent = new Intent(context, FriendShowDetailActivity.class);
        intent.putExtra(KEY_CONTACT,contacters);
        intent.putExtra("Key_loc",loc);
        context.startActivity(intent);
    }

    @Override
    protected String getCurLoc() {
        return "4003";
    }

    @Override
    protected View getContentView() {
        mLocN = "好友秀详情";
        // Binding starts before the view exists; clicks made before the service connects see a
        // null phoneShowUpdater.
        checkAndBindService();
        View contentView = LayoutInflater.from(this).inflate(R.layout.psres_preview_friend_show_detail, null);
        mAuthorImg = (SimpleDraweeView)contentView.findViewById(R.id.user_header);
        mNameTv= (TextView) contentView.findViewById(R.id.friend_name);
        mPhoneTv= (TextView) contentView.findViewById(R.id.friend_phone);
        mCallbtn= (TextView) contentView.findViewById(R.id.call_btn);
        mShowView= (ThemeShowView) contentView.findViewById(R.id.display_view);
        mCallbtn.setOnClickListener(this);
        mContacters = (Contacters) getIntent().getSerializableExtra(KEY_CONTACT);
        mNameTv.setText(mContacters.name);
        mPhoneTv.setText(mContacters.phone);
        mUpdateShow = (ImageView) contentView.findViewById(R.id.update_show);
        mUpdateShow.setOnClickListener(this);
        mEmptyLayout = contentView.findViewById(R.id.empty_layout);
        mEmptyTip = (TextView)contentView.findViewById(R.id.empty_tip);
        
        // Picks one of three states. A server show id with a local file plays the show. An id
        // whose file is missing shows an error tip but still allows calling. No id shows the
        // lazy-friend tip and turns the button into a reminder.
        if (mContacters != null) {
            if(mContacters.smartCallFriend != null && mContacters.smartCallFriend.scid != null){
                if(mContacters.netShowBean != null && mContacters.netShowBean.isLocalShowExists()){
                    //播放
                    mShowView.initAndPlay(0,null,mContacters.netShowBean,"18801010101","归属地",null, null);
                    mCallbtn.setText("拨打电话给Ta");
                    mEmptyLayout.setVisibility(View.GONE);
                    mMakeCallout = true;
                }
                else{
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyTip.setText(R.string.psres_friend_netshow_err);
                    mCallbtn.setText("拨打电话给Ta");
                    mMakeCallout = true;
                }
            }
            else{
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyTip.setText("好友好懒，还没有设置来电秀");
                mCallbtn.setText("提醒ta设置个人秀");
                mMakeCallout = false;
            }
        }


        // The avatar is loaded through Fresco only for a non-empty photoUri; otherwise the view is
        // left untouched.
        if(StringUtils.isNotEmpty(mContacters.photoUri)){
            com.daimajia.slider.library.image.FrescoUtils.setImageUrl(mAuthorImg,mContacters.photoUri);
        }
        return contentView;
    }

    @Override
    protected void onClickRightBtn() {

    }

    @Override
    protected String getActivtyTitle() {
        return "好友";
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }
    /**
     * Builds a web share dialog from fixed invitation text and a share URL that ConfigDao derives
     * from the current user's usid. A successful share toasts and hides the dialog, a failed one
     * only toasts and leaves it open, and cancel does nothing.
     */
    private void showShareDialog() {

        String textContent = "看到你注册了电话秀，快快设置一个展现个性的网络秀吧，让我们的通话更有趣~~";

        ConfigDao dao = ConfigDao.getInstance().init(this);
        String shareUrl = dao.getShareUrl(this, null, UserManager.getInstance(this).getUsid());
        ShareWebDialog shareDialog = new ShareWebDialog(this, new ShareDialog.OnShareDialogListener() {
            @Override
            public void onShareSuccess(ShareDialog shareDialog, int platform) {
                toast("分享成功");
                shareDialog.hide();
            }

            @Override
            public void onShareFailed(ShareDialog shareDialog, int platform) {
                toast("分享失败");
            }

            @Override
            public void onShareCancel(ShareDialog shareDialog) {

            }
        }, shareUrl, null, textContent, null);
        // The extension gets the same text plus the contact so the invitation can target this
        // friend.
        InvitationDialogExtend extend = new InvitationDialogExtend(this, textContent);
        extend.setContacters(mContacters);
        shareDialog.setShareExtend(extend);
        shareDialog.setDialogTitle("提醒Ta");
        // Tags share analytics with this screen's mLoc and mLocN.
        shareDialog.setAnalyseParam(new StatInfo(mLoc, null, mLocN, null, null, null, 0));
        shareDialog.setShowNote(true,"提醒一下这个懒朋友！");
        shareDialog.show();
    }
    /**
     * The call button dials or reminds according to mMakeCallout; the update icon starts reqShow.
     * Each path logs an event under group "7": 44 for a direct dial, 43 for a reminder, 40 for an
     * update request.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mCallbtn) {
            if (mMakeCallout) {
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM card, only a toast is shown and no permission request or call is
                // made.
                if (telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    Toast.makeText(this, "未检测到您的手机卡，无法拨打电话", Toast.LENGTH_LONG).show();
                } else {
                    //判断拨打电话权限
                    if (PermissionUtils.requestCallPhonePermission(this)
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContacters.phone));
                        startActivity(intent);
                        // Logged only on this direct path, not when the call is placed from
                        // onRequestPermissionsResult.
                        AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, mContacters.phone, "7", "44", 0, null);
                    }
                }
            }
            else{
                AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, mContacters.phone, "7", "43", 0, null);
                showShareDialog();
            }
        }
        else if (view == mUpdateShow) {
            reqShow();
            AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, mContacters.phone, "7", "40", 0, null);
        }
    }
    /**
     * Only the first grant result is checked. An empty result array, for example from an
     * interrupted request, counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //表示已赋予权限
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //符合权限要求直接拨打
            if (requestCode == 1
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContacters.phone));
                startActivity(intent);
            }
        } else {
            toast("未获取到权限，请开启相应权限！");
        }
    }

    /**
     * Cancelling a dialog also cancels and forgets any pending show query, so a later update
     * starts with a fresh request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(request != null){
            request.cancelReq();
            request = null;
        }
    }
    /**
     * 请求好友网络秀
     */
    private void reqShow(){
        //请求网络
        q_batch_netcard params = new q_batch_netcard();
        // Shared request fields are filled first; the phones list then holds only this contact, so
        // the reply's first data entry refers to them.
        SmartCallReqParamsUtils.setCommonParams(params, this);
        params.phones = new ArrayList<String>();
        params.phones.add(mContacters.phone);

        // The listener dismisses the wait dialog before anything else, so it closes for success,
        // errors and null results alike.
        request = new SmartCallPostRequest<q_batch_netcard>(SIDManager.getSID(this), new HttpRequestListener() {
            @Override
            public void onRequestResponse(HttpResult httpResult, int errorNo) {
                dismissWaitDlg();
                if (httpResult != null) {
                    QBatchNetcardResult result = (QBatchNetcardResult) httpResult;
                    // errorNo 0 means a reply arrived; 2 and 1 get their own toasts, and any other
                    // code closes the dialog silently. A successful reply with empty data also
                    // changes nothing.
                    if (errorNo == 0) {
                        if (result.requestSuc()) {
                            if(result.data != null && result.data.size() > 0){
                                SmartCallFriend smartCallFriend = result.data.get(0);
                                // A null server scid has two cases. If the contact had a show id,
                                // the show was deleted: the UI switches to reminder mode, the
                                // local bean is cleared, and a result flagged as deleted is set.
                                // Otherwise the friend never had a show.
                                if(smartCallFriend.scid == null){//服务器没有好友的网络秀
                                    if(mContacters.smartCallFriend != null && mContacters.smartCallFriend.scid != null){
                                        toast("您的好友已删除秀");
                                        mEmptyLayout.setVisibility(View.VISIBLE);
                                        mEmptyTip.setText("好友好懒，还没有设置来电秀");
                                        mCallbtn.setText("提醒ta设置个人秀");
                                        mMakeCallout = false;
                                        mContacters.smartCallFriend = smartCallFriend;
                                        mContacters.netShowBean = null;
                                        Intent intentResult = new Intent();
                                        intentResult.putExtra(KEY_SMARTCALLFRIEND,smartCallFriend);
                                        intentResult.putExtra(KEY_SMARTCALLFRIEND_DEL,true);
                                        // The result is set without finishing, so the caller
                                        // receives it when the user leaves this screen.
                                        setResult(RESULT_OK, intentResult);

                                    }
                                    else{
                                        toast("你的好友没有设置网络秀，提醒Ta吧");
                                        mMakeCallout = false;
                                        AnalyseEventPlatformManager.logEvent(FriendShowDetailActivity.this, mLoc, null, mLocN, null, mContacters.phone, "7", "42", 0, null);
                                    }
                                }
                                else{//服务器有网络秀
                                    // The server scid is non-null here, so equals is safe; a null
                                    // local scid compares unequal and goes to the update branch.
                                    // Matching ids with a local file count as current; matching
                                    // ids without the file are downloaded again.
                                    if(mContacters.smartCallFriend != null && smartCallFriend.scid.equals(mContacters.smartCallFriend.scid)){//相同的网络秀
                                        if(mContacters.netShowBean != null && mContacters.netShowBean.isLocalShowExists()){
                                            toast("该秀已是最新");
                                            AnalyseEventPlatformManager.logEvent(FriendShowDetailActivity.this, mLoc, null, mLocN, null, mContacters.phone, "7", "42", 0, null);
                                        }
                                        else
                                            addDownloadTask(smartCallFriend);

                                    }
                                    else{//更新网络秀
                                        addDownloadTask(smartCallFriend);

                                        AnalyseEventPlatformManager.logEvent(FriendShowDetailActivity.this, mLoc, null, mLocN, null, mContacters.phone, "7", "41", 0, null);
                                    }
                                }
                            }
                        } else {
                            // The server answered but flagged failure; its retdesc text is shown
                            // as is.
                            toast(result.retdesc);
                        }
                    }
                else if (2 == errorNo) {// 超时
                        toast(R.string.network_time_out, Toast.LENGTH_LONG);
                    } else if (1 == errorNo) {// 网络错误
                        // Separates no connectivity from a failure while connected, so the user
                        // gets a different hint for each.
                        if (NetworkHelper.isNetworkAvailable(FriendShowDetailActivity.this)) {
                            toast(R.string.network_err_please_retry, Toast.LENGTH_LONG);
                        } else {
                            toast(R.string.check_internet_and_reload, Toast.LENGTH_LONG);
                        }
                    }
                }// endif (httpResult != null)
            }
        }, params);
        // The request starts before the wait dialog shows; the listener dismisses that dialog.
        request.startRequest(this);
        showWaitDlg(true);
    }
    /**
     * If the friend net-show setting is off, the user must confirm. Choosing "是的" turns the
     * setting on and continues, and "取消" stops. If the setting is on, the flow continues directly.
     */
    private void downloadAskNetShowSwitch(final SmartCallFriend smartCallFriend){
        boolean isOpen = PhoneShowSettings.getInstance(this).isTaNetShowOn();
        if(!isOpen){
            TwoSelectionDialog.showRightClickDialog(this, "您未开启显示好友网络秀，将无法使用该功能，是否立即开启并更新",
                    "取消", "是的", new TwoSelectionDialog.IOnSelectListener() {
                        @Override
                        public void onSelected(TwoSelectionDialog dialog) {
                            PhoneShowSettings.getInstance(FriendShowDetailActivity.this).setTaNetShowSwitch(true);
                            downloadItemAndAskNetwork(smartCallFriend);
                        }
                    });
        }
        else{
            downloadItemAndAskNetwork(smartCallFriend);
        }
    }
    /**
     * Wraps the friend in an update item. On Wi-Fi, or when the service says manual downloads skip
     * the network check, the update starts at once and event 31 is logged. Otherwise the user must
     * confirm mobile data: 35 means yes, 36 means no. A null friend does nothing.
     */
    private void downloadItemAndAskNetwork(final SmartCallFriend smartCallFriend) {
        if(smartCallFriend != null){
            final PhoneShowUpdateItem updateItem = new PhoneShowUpdateItem(smartCallFriend);
            String nwType = NetworkUtils.getActiveNetworkName(this);
            boolean isWiFi = NetworkUtils.isWifiType(nwType);
            boolean checkNetworkForManualDownload = true;
            try {
                // If the service is unreachable this stays true, so off Wi-Fi the user is always
                // asked.
                checkNetworkForManualDownload = phoneShowUpdater.isCheckNetworkForManualDownload();
            } catch (Exception e) {

            }
            if (isWiFi || !checkNetworkForManualDownload) {
                AnalyseEventPlatformManager.logEvent(this, mLoc, null, mLocN, null, smartCallFriend.phone, "7", "31", 0, null);
                startUpdateThisItem(updateItem,smartCallFriend);
            } else {
                new TwoSelectionDialog(this, "是否要使用流量进行更新?", "取消", "是的",
                        new TwoSelectionDialog.IOnTwoSelectionDialogListener() {

                            @Override
                            public void onClickRight(TwoSelectionDialog dialog) {
                                // Dismissed before startUpdateThisItem, which may finish the
                                // activity; dismissAllowingStateLoss avoids an exception if state
                                // was already saved.
                                dialog.dismissAllowingStateLoss();
                                startUpdateThisItem(updateItem,smartCallFriend);
                                AnalyseEventPlatformManager.logEvent(FriendShowDetailActivity.this, mLoc, null, mLocN, null, smartCallFriend.phone, "7", "35", 0, null);
                            }

                            @Override
                            public void onClickMessage(TwoSelectionDialog dialog) {

                            }

                            @Override
                            public void onDismiss(TwoSelectionDialog dialog) {

                            }

                            @Override
                            public void onClickLeft(TwoSelectionDialog dialog) {
                                AnalyseEventPlatformManager.logEvent(FriendShowDetailActivity.this, mLoc, null, mLocN, null, smartCallFriend.phone, "7", "36", 0, null);
                                dialog.dismissAllowingStateLoss();
                            }
                        }).show(getFragmentManager(), null);
            }
        }


    }
    /**
     * Gates the download on free storage. At or below 10 MiB (10485760 bytes) the download is
     * blocked with a notice. At or below 30 MiB (31457280 bytes) a warning appears, and "仍然更新"
     * continues. Above that it continues directly; for example, 20 MiB free shows the warning.
     */
    private void addDownloadTask(final SmartCallFriend smartCallFriend){
        long availableSize = StorageUtils.getAvailableSize();

        if (availableSize <= 10 * 1024 * 1024) {
            // 剩余空间已不足10M
            TwoSelectionDialog.showSingleSelDialog(this, "您的手机空间严重不足", "知道了", null);

        } else if (availableSize <= 30 * 1024 * 1024) {
            // 剩余空间不足30M

            TwoSelectionDialog.showRightClickDialog(
                    this,
                    "您的存储空间剩余不多，可能造成更新失败，请尽快清理",
                    "取消",
                    "仍然更新",
                    new TwoSelectionDialog.IOnSelectListener() {

                        @Override
                        public void onSelected(TwoSelectionDialog dialog) {
                            downloadAskNetShowSwitch(smartCallFriend);
                        }
                    });
        }
        else{
            downloadAskNetShowSwitch(smartCallFriend);
        }
    }

    /**
     * Enqueues one item with startAllDownload(true, list). On success it toasts, returns the
     * friend with the deleted flag false, and finishes. A null or dead service throws inside the
     * try, which shows the failure toast.
     */
    private void startUpdateThisItem(PhoneShowUpdateItem updateItem,SmartCallFriend smartCallFriend) {

        boolean isUpdating = false;
        try {
            // Read before enqueueing, so it tells whether another download was already running; if
            // the read fails, it stays false and the toast says "正在更新".
            isUpdating = phoneShowUpdater.isDownloading();
        } catch (Exception e) {
        }
        List<PhoneShowUpdateItem> listItem = new ArrayList<PhoneShowUpdateItem>(1);
        listItem.add(updateItem);
        try {
            // A failed enqueue shows a failure toast and keeps this screen open.
            phoneShowUpdater.startAllDownload(true, listItem);
        } catch (Exception e) {
            toast("更新失败，请稍后重试");
            return;
        }

        // "已加入更新队列" when another download was running, otherwise "正在更新"; the application context
        // keeps the toast valid after finish.
        if (isUpdating) {
            Toast.makeText(getApplicationContext(), "已加入更新队列",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "正在更新",
                    Toast.LENGTH_LONG).show();
        }

        // The caller gets the friend whose show is being downloaded, with the deleted flag false,
        // then this screen closes.
        Intent intent = new Intent();
        intent.putExtra(KEY_SMARTCALLFRIEND,smartCallFriend);
        intent.putExtra(KEY_SMARTCALLFRIEND_DEL,false);
        setResult(RESULT_OK, intent);
        finish();

    }
    /**
     * The service is told this screen is gone only while connected, and that must happen before
     * unbinding releases the binder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens whenever a bind was requested. The flag is reset before the binder
        // is released.
        if(phoneShowUpdater!=null){
            try {
                phoneShowUpdater.setIsInFriendActivity(false);
            } catch (RemoteException e) {
            }
        }
        if(mBound){
            mBound = false;
            unbindService(connection);
        }
    }
}
