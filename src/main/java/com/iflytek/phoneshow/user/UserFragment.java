/*
 * Shows the user center tab: an avatar, name and phone header, DIY and purchased counters, local
 * and net show thumbnails, and entries for friends, settings, display help and FAQ. onCreateView
 * binds the views and clicks, then initLoginState restores logged-out defaults when needed and
 * refreshUserInfo fills the views from UserManager and DiyManager data. The same refresh runs on
 * onResume, on notifyPageStart once views exist, and on broadcasts taken by a receiver that lives
 * from onCreate to onDestroy. Clicks go to UserLogic or open other screens.
 */
package com.iflytek.phoneshow.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.cordova.PhoneShowCordovaActivity;
import com.iflytek.phoneshow.friend.FriendActivity;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.MatrixUserResult;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phresanduser.R;

import java.util.List;

/**
 * 用户中心,用户的Tab都放置在这里
 */
public class UserFragment extends ViewPagerItemFragment implements View.OnClickListener, HttpRequestListener {

    private View mUserInfoLayout;
    private TextView mUserPnmTv;
    private TextView mUserNameTv;
    private View mUserEdit;
    private SimpleDraweeView mUserIcon;
    private TextView mTabDiyTv;
    private TextView mTabPayedTv;
    private TextView mChangeLocalTv;
    private TextView mChangeNetTv;
    private SimpleDraweeView mLocalShowIv;
    private SimpleDraweeView mNetShowIv;

    private View mLocalShowPreView;
    private View mNetShowPreview;
    private View mFriends;

    private TextView mFriendsUpdateTitle;

    private View mSysSettings;
    private View mDisplaiHelper;
    private View mFaqNFeed;
    private String mLocalShowThumbUrl;
    private String mNetShowThumbUrl;
    /**
     * Handles avatar, name, tab and show-change clicks; it is built in onCreate from the host
     * activity and mLoc.
     */
    private UserLogic mUserLogic;

    private UserCenterReceiver mUserReceiver;
    /**
     * Only replies whose request is this object are handled in onRequestResponse, and it is
     * cancelled in onDestroy.
     */
    private SmartCallPostRequest mUserLoginRequest;
    private MatrixUser mUserInfo;
    private RelativeLayout mRootView;

    private boolean mIsFirst = true;
    /**
     * Set once onCreateView has bound the views; notifyPageStart checks it because initLoginState
     * writes to those views.
     */
    private boolean mCreated = false;

    /**
     * 网络请求的回调
     *
     * @param response 返回的业务数据
     * @param errType  错误描述，是代码内部对错误的描述信息
     */
    @Override
    public void onRequestResponse(HttpResult response, int errType) {
        // Only a successful reply to mUserLoginRequest is acted on: its user data goes to
        // UserManager.saveUserInfoAndNotify. Every other reply is dropped.
        if (response != null && response.getHttpRequest() == mUserLoginRequest) {
            if (errType == 0) {//请求成功
                MatrixUserResult result = (MatrixUserResult) response;
                if (result != null && result.requestSuc()) {//业务逻辑处理请求正确
                    UserManager.getInstance(getActivity().getApplicationContext()).saveUserInfoAndNotify(result.data, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and removed in onDestroy, so one receiver spans the
        // fragment's whole life.
        registerBroadCast();
        mLoc = "1003";
        mLocN = "我的";
        // mLoc is assigned before UserLogic is built, so UserLogic receives the value set here.
        mUserLogic = new UserLogic(getActivity(), mLoc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadCast();

        if (mUserLoginRequest != null) {
            mUserLoginRequest.cancelReq();
            mUserLoginRequest = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads login state and user data from UserManager, so the header reflects
        // changes made while the fragment was hidden.
        initLoginState();
    }

    @Override
    public void notifyPageStart() {
        super.notifyPageStart();
        // Before onCreateView the views are still null, so the refresh waits until mCreated is
        // set.
        if (mCreated) {
            initLoginState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // container.
        View root = inflater.inflate(R.layout.psres_usertab, null);

        mRootView = (RelativeLayout) root.findViewById(R.id.root);

        mUserInfoLayout = root.findViewById(R.id.user_info_layout);
        mUserInfoLayout.setOnClickListener(this);
        mUserIcon = (SimpleDraweeView) root.findViewById(R.id.user_header);
        mUserIcon.setOnClickListener(this);
        mUserEdit = root.findViewById(R.id.edit);
        mUserEdit.setOnClickListener(this);
        mUserNameTv = (TextView) root.findViewById(R.id.username);
        mUserNameTv.setOnClickListener(this);
        mUserPnmTv = (TextView) root.findViewById(R.id.user_phnm);

        mTabPayedTv = (TextView) root.findViewById(R.id.payed);
        mTabDiyTv = (TextView) root.findViewById(R.id.diy);
        mTabPayedTv.setOnClickListener(this);
        mTabDiyTv.setOnClickListener(this);


        mChangeLocalTv = (TextView) root.findViewById(R.id.set_local_show);
        mChangeNetTv = (TextView) root.findViewById(R.id.set_net_show);

        mChangeLocalTv.setOnClickListener(this);
        mChangeNetTv.setOnClickListener(this);


        mLocalShowIv = (SimpleDraweeView) root.findViewById(R.id.local_show_thumb);
        mNetShowIv = (SimpleDraweeView) root.findViewById(R.id.netshow_thumb);

        mLocalShowPreView = root.findViewById(R.id.local_show_thumb_layout);
        mNetShowPreview = root.findViewById(R.id.netshow_thumb_layout);
        mLocalShowPreView.setOnClickListener(this);
        mNetShowPreview.setOnClickListener(this);

        mFriends = root.findViewById(R.id.friend_layout);
        mFriendsUpdateTitle = (TextView) root.findViewById(R.id.friend_update_tip);
        // The friend update tip starts hidden; only the red point broadcast turns it on.
        mFriendsUpdateTitle.setVisibility(View.GONE);
        mSysSettings = root.findViewById(R.id.set_layout);
        mDisplaiHelper = root.findViewById(R.id.display_layout);
        mFaqNFeed = root.findViewById(R.id.faq_layout);

        mFriends.setOnClickListener(this);
        mSysSettings.setOnClickListener(this);
        mDisplaiHelper.setOnClickListener(this);
        mFaqNFeed.setOnClickListener(this);

        // Set before the first initLoginState so later notifyPageStart calls refresh as well.
        mCreated = true;
        initLoginState();

        return root;
    }

    /**
     * Restores the avatar, phone, name, edit button, net show and tab labels to their logged-out
     * defaults. It then always calls refreshUserInfo, which overwrites these only when UserManager
     * returns user info.
     */
    private void initLoginState() {
        if (!UserManager.getInstance(getActivity()).isLogin()) {
            com.daimajia.slider.library.image.FrescoUtils.setAnimatedResource(mUserIcon, R.drawable.psres_user_def_header);
            mUserPnmTv.setVisibility(View.GONE);
            mUserNameTv.setText(R.string.psres_not_login);
            mUserEdit.setVisibility(View.GONE);
            mChangeNetTv.setText("设置");
            com.daimajia.slider.library.image.FrescoUtils.setImageResource(mNetShowIv, R.drawable.psres_net_show);
            mTabDiyTv.setText("DIY");
            mTabPayedTv.setText("已购买");


        }
        refreshUserInfo();

    }

    private void refreshUserInfo() {
        // The local show thumbnail is refreshed whatever the login state. Phone, name, avatar, net
        // show and tab counts are updated only when getUserInfo returns a user.
        NetShowBean localInfo = UserManager.getInstance(getActivity()).getLocalShow();
        if (localInfo != null && localInfo.isLocalShowExists()) {
            mLocalShowThumbUrl = localInfo.poster;
        } else {
            mLocalShowThumbUrl = null;
        }
        // The action label carries state: "设置" when no thumbnail exists and "更换" when one does,
        // and onClick passes that text to UserLogic.
        if (StringUtils.isEmpty(mLocalShowThumbUrl)) {
            mChangeLocalTv.setText("设置");
            com.daimajia.slider.library.image.FrescoUtils.setImageResource(mLocalShowIv, R.drawable.psres_local_show);
        } else {
            mChangeLocalTv.setText("更换");
            com.daimajia.slider.library.image.FrescoUtils.setImageSmart(mLocalShowIv, mLocalShowThumbUrl);
        }
        mUserInfo = UserManager.getInstance(getActivity()).getUserInfo();
        if (mUserInfo != null) {
            // phone must have at least 11 characters or substring throws. For "12345678901" the
            // text becomes "123 4567 8901".
            String phnm = mUserInfo.phone.substring(0, 3) + " " + mUserInfo.phone.substring(3, 7) + " " + mUserInfo.phone.substring(7, 11);
            mUserPnmTv.setText(phnm);
            mUserPnmTv.setVisibility(View.VISIBLE);
            mUserNameTv.setText(mUserInfo.usnm);
            com.daimajia.slider.library.image.FrescoUtils.setImageUrl(mUserIcon, mUserInfo.pic);

            mUserEdit.setVisibility(View.VISIBLE);
            //获取网络秀
            NetShowBean netShowBean = UserManager.getInstance(getActivity()).getNetShow(UserManager.getInstance(getActivity()).getUsid());
            if (netShowBean != null) {
                mNetShowThumbUrl = netShowBean.poster;
            } else {
                mNetShowThumbUrl = null;
            }
            // Same "设置"/"更换" switch as for the local show, based on the net show poster of the
            // current usid.
            if (StringUtils.isEmpty(mNetShowThumbUrl)) {
                mChangeNetTv.setText("设置");
                com.daimajia.slider.library.image.FrescoUtils.setImageResource(mNetShowIv, R.drawable.psres_net_show);
            } else {
                mChangeNetTv.setText("更换");
                com.daimajia.slider.library.image.FrescoUtils.setImageSmart(mNetShowIv, mNetShowThumbUrl);
            }

            //个人中心状态切换的时候就直接更新数据
            updateTabInfo(UserManager.getInstance(getActivity()).getUserSysCfg(mUserInfo.userid));
        }
    }

    /**
     * When sysCfg is null, both labels are left unchanged. The DIY count adds the server's diycnt
     * to the number of items in DiyManager's list: diycnt "5" with 2 listed items gives 7,
     * formatted by CountFormatter into "DIY(...)". The purchased count comes from buycnt alone.
     */
    private void updateTabInfo(SmartCallSysCfg sysCfg) {
        if (sysCfg != null) {
            int diyCount = NumberUtils.parseInt(sysCfg.diycnt);
            int payedCount = NumberUtils.parseInt(sysCfg.buycnt);

            List<NetShowBean> diyInfos = DiyManager.getInstance(getActivity()).getDiyInfoList();
            // The list is checked even when the server count is 0, so listed items alone still
            // produce a number in the label.
            if (diyCount > 0 || (diyInfos != null && diyInfos.size() > 0)) {
                if (ArrayUtil.isNotEmpty(diyInfos)) {
                    diyCount += diyInfos.size();
                }
                String countStr = CountFormatter.format(diyCount);
                mTabDiyTv.setText(String.format("DIY(%s)", countStr));
            } else {
                mTabDiyTv.setText("DIY");
            }
            if (payedCount > 0) {
                String countStr = CountFormatter.format(payedCount);
                mTabPayedTv.setText(String.format("已购买(%s)", countStr));
            } else {
                mTabPayedTv.setText("已购买");
            }
        }


    }

    @Override
    public void onClick(View v) {
        // The info area and the avatar go to the same handler.
        if (v == mUserInfoLayout) {
            mUserLogic.onClickUserIcon();
        } else if (v == mUserIcon) {
            mUserLogic.onClickUserIcon();
        } else if (v == mUserNameTv) {
            // The name reacts only while logged out, and the edit button only while logged in.
            if (mUserInfo == null)
                mUserLogic.onClickUserName();
        } else if (v == mUserEdit) {
            if (mUserInfo != null) {
                UserInfoEditActivity.start(getActivity(), mLoc);
            }
        } else if (v == mFriends) {
            Intent i = new Intent(getActivity(), FriendActivity.class);
            i.putExtra("Key_loc", mLoc);
            startActivity(i);
        } else if (v == mSysSettings) {
        /*启动设置界面*/
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("Key_loc", mLoc);
            startActivity(intent);
        } else if (v == mDisplaiHelper) {
            try
            {
                // The permission screen is found by class name at run time. If the class is
                // absent, the stack trace is printed and nothing opens.
                Class cls_permission_activity = Class.forName("com.iflytek.phoneshow.activity.PermissionActivity1");
                Intent intent = new Intent(getActivity(), cls_permission_activity);
                intent.putExtra("Key_loc", mLoc);
                startActivity(intent);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (v == mTabDiyTv) {
            mUserLogic.enterUserDiyHistory();
        } else if (v == mTabPayedTv) {
            mUserLogic.enterUserPayedHistory();
        } else if (v == mChangeLocalTv) {

            // The local and net changes log different event codes; here the event is logged before
            // the action, and for the net show after it.
            AnalyseEventPlatformManager.logEvent(getActivity(),
                    mLoc,null,mLocN,null,null,null,"23",0,null);
            // The label text, "设置" or "更换" as set in refreshUserInfo, tells UserLogic whether a
            // local show is already set.
            String settext = mChangeLocalTv.getText().toString();
            mUserLogic.changeLocalShow(settext);
        } else if (v == mChangeNetTv) {

            String settext = mChangeNetTv.getText().toString();
            mUserLogic.changeNetShow(settext);
            AnalyseEventPlatformManager.logEvent(getActivity(),
                    mLoc,null,mLocN,null,null,null,"24",0,null);

        } else if (v == mLocalShowPreView) {
            NetShowBean localShowBean = UserManager.getInstance(getActivity()).getLocalShow();
            // The local preview opens only when the show file exists, while the net preview needs
            // just a non-null bean.
            if (localShowBean != null && localShowBean.isLocalShowExists()) {
                previewShow(localShowBean);
            }
        } else if (v == mNetShowPreview) {
            NetShowBean netShowBean = UserManager.getInstance(getActivity()).getNetShow(UserManager.getInstance(getActivity()).getUsid());
            if (netShowBean != null) {
                previewShow(netShowBean);
            }
        } else if (v == mFaqNFeed) {
            // Opens the URL from ConfigDao.getAdvUrl in PhoneShowCordovaActivity, with mLoc plus
            // "|2009" as the location string.
            PhoneShowCordovaActivity.startActivity(getActivity(), ConfigDao.getInstance().getAdvUrl(), "帮助和反馈", mLoc + "|2009", "帮助和反馈");
        }
    }

    private void previewShow(NetShowBean localShowBean) {
        // The bean travels as a Serializable argument under "key_show_bean"; the dialog is shown
        // with an empty tag.
        PhoneShowPreviewDialogFragment previewDialog = new PhoneShowPreviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_show_bean", localShowBean);
        previewDialog.setArguments(bundle);
        previewDialog.show(getFragmentManager(), "");
    }

    private void registerBroadCast() {
        // The null check stops a second call from registering a duplicate receiver.
        if (mUserReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("loginsuc");
            intentFilter.addAction("logout");
            intentFilter.addAction("user_cg_update");
            intentFilter.addAction("download.show.red.point");
            intentFilter.addAction("action_enter_friend_view");

            mUserReceiver = new UserCenterReceiver();
            // Registered on the host activity, so getActivity must be non-null, which holds once
            // onCreate runs.
            getActivity().registerReceiver(mUserReceiver, intentFilter);
        }

    }

    private void unRegisterBroadCast() {
        if (mUserReceiver != null) {
            // Clearing the field allows a later register and prevents a second unregister, which
            // Android rejects with IllegalArgumentException.
            getActivity().unregisterReceiver(mUserReceiver);
            mUserReceiver = null;
        }
    }

    private class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String act = intent.getAction();
                // Login calls only refreshUserInfo to fill in the user's data, while logout goes
                // through initLoginState to restore the defaults first.
                if ("loginsuc".equalsIgnoreCase(act)) {
                    refreshUserInfo();
                } else if ("logout".equalsIgnoreCase(act)) {
                    initLoginState();
                } else if ("user_cg_update".equalsIgnoreCase(act)) {

                    // The config comes in the "bc_user_cfg" extra. The refreshUserInfo call after
                    // it runs updateTabInfo again with the stored config when a user is logged in.
                    SmartCallSysCfg sysCfg = (SmartCallSysCfg) intent.getSerializableExtra("bc_user_cfg");
                    updateTabInfo(sysCfg);
                    //有关资料的更换就全设置
                    refreshUserInfo();
                } else if ("download.show.red.point".equals(act)){//网络秀或者是好友的红点更新

                    if(!NetworkUtils.isWifiType(NetworkUtils.getActiveNetworkName(getActivity()))) {//只有在非WiFi情况下才显示有更新
                        // A changed or a new friend, each count defaulting to 0, turns the tip on.
                        // Only action_enter_friend_view or a new onCreateView hides it again.
                        int newUpdateUser = intent.getIntExtra("extra_updata_user_num",0);//有更新的好友
                        int newAddUser = intent.getIntExtra("extra_new_user_num",0);
                        if(newUpdateUser > 0 || newAddUser > 0) {
                            mFriendsUpdateTitle.setVisibility(View.VISIBLE);
                        }
                    }

                } else if ("action_enter_friend_view".equals(act)) {
                    mFriendsUpdateTitle.setVisibility(View.GONE);
                }
            }
        }
    }


}
