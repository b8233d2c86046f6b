/*
 * Lists the signed-in user's self-made call shows in an expandable grid with two sections. The
 * first holds local works not yet in the cloud, merged with the upload service's queue; the second
 * holds uploaded works fetched page by page through UserDiyPresenter. Control starts at
 * notifyPageStart, or at onResume after a return from the create screen, and passes through
 * checkLogin to binding the upload service. Once the service connects, setLocData reads local and
 * queued items and asks the presenter for the first page, whose answer arrives in setData,
 * appendData or onRequestFail. The showType field decides which sources are loaded, and one
 * reusable empty layout prompts for login, retry, creation or upload.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.templates.BaseFragment;
import com.iflytek.phoneshow.detail.PhoneShowDetailActivity;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.diy.PhoneShowDiyPicActivity;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.upload.NetShowUploadItem;
import com.iflytek.phoneshow.module.upload.PSWUploadService;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.service.IPhoneShowWorkUploadService;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phoneshow.user.expandablegridlayout.ItemClickListener;
import com.iflytek.phoneshow.user.expandablegridlayout.Section;
import com.iflytek.phoneshow.user.expandablegridlayout.SectionItem;
import com.iflytek.phoneshow.user.expandablegridlayout.SectionedExpandableLayoutHelper;
import com.iflytek.phoneshow.user.mvp.IThemeView;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phresanduser.R;
import com.iflytek.common.util.NumberUtils;
import com.jcodecraeer.xrecyclerview.loadmore.FooterLayout;
import com.jcodecraeer.xrecyclerview.loadmore.HeaderLayout;
import com.jcodecraeer.xrecyclerview.loadmore.RefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 自我创作页面
 */
public class UserDiyFragment extends BaseFragment implements DialogLoginLogic.OnLoginListener, ItemClickListener, IThemeView, RefreshLoadMoreLayout.CallBack {

    /**
     * The SHOW_TYPE values are compared case-insensitively against showType in setLocData to pick
     * local data, server data or both.
     */
    public static final String SHOW_TYPE_LOC = "show_type_loc";
    public static final String SHOW_TYPE_UPLOAD = "show_type_upload";
    public static final String SHOW_TYPE_LOC_UPLOAD = "show_type_loc_upload";
    public static final String SHOW_TYPE_TIP_UPLOAD = "show_type_tip_upload";
    /**
     * These two titles are also the keys the layout helper uses to find sections, so addSection,
     * addItem, removeItem and isNoSectionItem calls must pass exactly these constants.
     */
    public static final String IS_UPLOADED = "已同步到云端";
    public static final String NOT_UPLOADED = "未同步到云端";

    /**
     * Stays null until setShowType, onResume or a broadcast sets it; with null, setLocData loads
     * neither source because every equalsIgnoreCase check fails.
     */
    private String showType;
    /**
     * Set by setLocData when DiyManager returned local works; setData re-adds the local section
     * only when this is true.
     */
    private boolean hasLocData;
    /**
     * Marks that checkLogin has already bound the service for a logged-in user, so later
     * notifyPageStart calls do not repeat it.
     */
    private boolean mHasFirstReq;
    /**
     * Raised by the list-changed broadcast; if the reload could not run then, onDiyDetailResult
     * reloads on the next return from the detail screen.
     */
    private boolean isChange;
    private View mEmptyLayout;
    private TextView mEmptyTip;
    private TextView mEmptyBtn;
    private ViewStub mStub;
    private RefreshLoadMoreLayout mRefreshLoadMoreLayout;
    private RecyclerView mRecyclerView;
    private List<NetShowBean> netShowBeans = new ArrayList<NetShowBean>();
    /**
     * Queue and current task as last read from the upload service; after a failed remote read they
     * keep their previous values.
     */
    private List<NetShowUploadItem> uploadList;
    private ArrayList<NetShowUploadItem> locItems;
    private NetShowUploadItem curUploadItem;
    private Context mContext;
    private UserDiyPresenter userDiyPresenter;
    /**
     * Every uploaded item received so far across pages; setData replaces it and appendData extends
     * it.
     */
    private ArrayList<SmartCallBaseInfo> smartCalls = new ArrayList<>();
    /**
     * Rows for the local section, rebuilt by setLocData and reused by setData when the server
     * answer arrives.
     */
    private ArrayList<SectionItem> mLocItems;
    private MyReceiver myReceiver;
    private SectionedExpandableLayoutHelper expandableLayoutHelper;
    /**
     * Item last clicked in itemClicked; onDiyDetailResult uses it to know which row the detail
     * screen deleted.
     */
    private SectionItem curSectionItem;
    /**
     * AIDL proxy that is null until onServiceConnected and again after onServiceDisconnected;
     * onResume uses the null case to decide whether binding is still needed.
     */
    private IPhoneShowWorkUploadService uploadService;
    private ServiceConnection serviceConnection;
    /**
     * Set when the user leaves for the create screen from the empty layout, so only that return
     * triggers a reload in onResume.
     */
    private boolean isUserDiyBack;
    /**
     * Minimum gap in milliseconds between two notifications accepted by notifyInterval.
     */
    static final int INTERVAL = 20;
    long mCurTimeMillis = 0;

    /**
     * Returns this so the type can be set in a chain right after construction.
     */
    public UserDiyFragment setShowType(String showType) {
        this.showType = showType;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and registers the receiver; list wiring happens in onViewCreated, once
        // the layout is attached.
        View view = inflater.inflate(R.layout.psres_user_diy_history, null);
        mContext = getActivity();
        mRefreshLoadMoreLayout = (RefreshLoadMoreLayout) view.findViewById(R.id.rlm);
        mStub = (ViewStub) view.findViewById(R.id.empty_stub);
        regsiterReceiver();
        return view;
    }

    /***
     * 注册广播接收器
     */
    private void regsiterReceiver() {
        // Guards against a second registration, which would deliver each broadcast twice.
        if (myReceiver != null) {
            return;
        }
        myReceiver = new MyReceiver(UserDiyFragment.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload.error");
        filter.addAction("upload.finish");
        filter.addAction("upload.progress");
        filter.addAction("upload.start");
        filter.addAction("upload.list.changed");
        // Paired with unRegisterReceiver in onDestroy. A fragment whose view is created again
        // keeps its first receiver.
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unRegisterReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * Configures the refresh layout by hand: pull-to-refresh off, load-more on, and zero-height
     * header and footer views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RefreshLoadMoreLayout layout = mRefreshLoadMoreLayout;
        RefreshLoadMoreLayout.Config config = new RefreshLoadMoreLayout.Config(this);
        config.canRefresh = false;
        config.canLoadMore = true;
        Class<?> activityClass = getActivity().getClass();
        config.showLastRefreshTime = true;
        // The last-refresh time is stored under the host activity's simple class name, so
        // fragments in the same activity share one key.
        config.keyLastRefreshTime = activityClass.getSimpleName();
        config.dateFormat = "yyyy-MM-dd";
        layout.setCallBack(config.callBack);
        layout.mHeaderLayout = new HeaderLayout(layout.mContext);
        layout.mHeaderLayout.callBack = layout.getCallBack();
        layout.mHeaderLayout.setHeaderHeight(0);
        // Index 0 places the header before the content view; the footer below is appended after
        // it.
        layout.addView(layout.mHeaderLayout, 0);
        layout.setCanRefresh(config.canRefresh);
        layout.setIsShowLastRefreshTime(config.showLastRefreshTime);
        layout.setHeaderKeyLastRefreshTime(config.keyLastRefreshTime);
        layout.setHeaderDateFormat(config.dateFormat);
        layout.mFooterLayout = new FooterLayout(layout.mContext);
        layout.mFooterLayout.callBack = layout.getCallBack();
        layout.mFooterLayout.setFooterHeight(0);
        layout.addView(layout.mFooterLayout);
        layout.setCanLoadMore(config.canLoadMore);
        // autoLoadMore and multiTask are not set here, so they keep the defaults of a fresh
        // Config.
        layout.setSupportAutoLoadMore(config.autoLoadMore);
        layout.setMultiTask(config.multiTask);
        // The helper takes over the content RecyclerView; every list change in this class goes
        // through expandableLayoutHelper.
        mRecyclerView = (RecyclerView) mRefreshLoadMoreLayout.getContentView();
        expandableLayoutHelper = new SectionedExpandableLayoutHelper(getActivity(), mRecyclerView, this, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String locCode = bundle.getString("Key_loc");
            // Builds the statistics location from the caller's "Key_loc" argument, e.g. "A1"
            // becomes "A1|3004"; without arguments mLoc is left as it was.
            mLoc = locCode + "|3004";
        }
        mLocN = "DIY TAB";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with both sources only after the user has been to the create screen, since a new
        // local work may exist.
        if (isUserDiyBack) {
            Logger.getDefaultLogger().error("DiyTrace", "onResume ,isUserDiyBack:" + isUserDiyBack);
            showType = SHOW_TYPE_LOC_UPLOAD;
            // With no service yet, checkLogin binds it and the reload happens in
            // onServiceConnected instead.
            if (uploadService == null) {
                checkLogin();
            } else {
                updataUI();
            }
            isUserDiyBack = false;
            isChange = false;
        }
    }

    /***
     * 登陆校验
     */
    private void checkLogin() {
        // A logged-out user gets the empty layout with a login prompt; the dialog reports success
        // through onLoginSuc, which binds the service.
        if (!UserManager.getInstance(getActivity()).isLogin()) {
            initStub();

            mEmptyTip.setText(R.string.login_for_diy);
            mEmptyBtn.setText("立即登录");
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BaseDialog(getActivity(), R.layout.psres_dialog_login, new DialogLoginLogic(mContext, UserDiyFragment.this, mLoc)).show();
                }
            });
        } else {
            mHasFirstReq = true;
            bindService();
        }
    }

    @Override
    public void onLoginSuc(MatrixUser user, boolean isAutoLogin) {
        // Binding leads to onServiceConnected, which reloads the list because the user is now
        // logged in.
        bindService();
    }

    @Override
    public void notifyPageStart() {
        super.notifyPageStart();
        // Only the first visible page start runs the login check; after that, reloads come from
        // onResume, broadcasts or results.
        if (!mHasFirstReq) {
            checkLogin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userDiyPresenter != null) {
            userDiyPresenter.destory();
        }
        // Unbinding only when a connection was created, and clearing it, keeps a second onDestroy
        // from unbinding twice.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
        unRegisterReceiver();
    }

    /***
     * 初始化空布局
     */
    private void initStub() {
        // A ViewStub can be inflated only once, so the inflated view is cached and later calls
        // just show it again.
        if (mEmptyLayout == null) {
            mEmptyLayout = mStub.inflate();
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyBtn = (TextView) mEmptyLayout.findViewById(R.id.go_home);
            mEmptyTip = (TextView) mEmptyLayout.findViewById(R.id.empty_tip);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Clearing the grid keeps stale rows from showing behind the empty layout.
        if (expandableLayoutHelper != null) {
            expandableLayoutHelper.clearData();
            expandableLayoutHelper.notifyDataSetChanged();
        }
    }

    /***
     * 隐藏空布局
     */
    private void invisibleStub() {
        if (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)
            mEmptyLayout.setVisibility(View.GONE);
    }

    /***
     *  设置本地数据
     */
    private void setLocData() {
        // Reset first so a reload that finds no local works does not keep the previous answer.
        hasLocData = false;
        if (SHOW_TYPE_LOC.equalsIgnoreCase(showType) || SHOW_TYPE_LOC_UPLOAD.equalsIgnoreCase(showType)) {
            // Remote calls into the upload service can throw; the error is only printed and the
            // merge below uses whatever lists are held.
            try {
                uploadList = uploadService.getUploadList();
                curUploadItem = uploadService.getCurrentUploadTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
            netShowBeans = DiyManager.getInstance(getActivity()).getDiyInfoList();
            if (!ArrayUtil.isEmpty(netShowBeans)) {
                hasLocData = true;
                mLocItems = new ArrayList<>();
                locItems = reverseData(netShowBeans);
                // With no upload queue, every local work becomes a plain row.
                if (!ArrayUtil.isNotEmpty(uploadList)) {
                    for (NetShowUploadItem locItem : locItems) {
                        SectionItem sectionItem = new SectionItem(locItem, null);
                        mLocItems.add(sectionItem);
                    }
                } else {
                    // Each local work that is in the upload queue is swapped, at the same index,
                    // for the service's item, preferring the running task so its live state is
                    // shown; e.g. local [a, b] with queue [b] and current task b yields [a,
                    // current b].
                    for (int i = 0; i < locItems.size(); i++) {   //有正在上传的
                        for (int j = 0; j < uploadList.size(); j++) {
                            // reverseData dropped works without a uuid, so uuid is never null on
                            // this side of the comparison.
                            if (locItems.get(i).uuid.equals(uploadList.get(j).uuid)) {
                                if (curUploadItem != null && curUploadItem.uuid.equals(locItems.get(i).uuid)) {
                                    locItems.remove(i);
                                    locItems.add(i, curUploadItem);
                                } else {
                                    locItems.remove(i);
                                    locItems.add(i, uploadList.get(j));
                                }
                            }
                        }
                    }
                    for (NetShowUploadItem locItem : locItems) {
                        SectionItem sectionItem = new SectionItem(locItem, null);
                        mLocItems.add(sectionItem);
                    }
                }
            } else {
                hasLocData = false;
            }
        }
        // The server request is made whenever uploaded works are wanted; in both-sources mode the
        // local section is added later in setData, together with the first page.
        if (SHOW_TYPE_UPLOAD.equalsIgnoreCase(showType) || SHOW_TYPE_LOC_UPLOAD.equalsIgnoreCase(showType)) {
            if (userDiyPresenter == null) {
                userDiyPresenter = new UserDiyPresenter(this, getActivity());
            }
            userDiyPresenter.requestFisrt();
        }
        // In local-only mode nothing comes from the server, so the local section is shown here, or
        // the create prompt when there are no local works.
        if (SHOW_TYPE_LOC.equalsIgnoreCase(showType)) {
            if (!hasLocData) {
                toDIY();
            } else {
                expandableLayoutHelper.addSection(NOT_UPLOADED, mLocItems);
                expandableLayoutHelper.notifyDataSetChanged();
            }
        }
    }

    /***
     * 将保存在本地的netshowbeans转换为上传类型
     *
     * @param netShowBeans
     * @return
     */
    private ArrayList<NetShowUploadItem> reverseData(List<NetShowBean> netShowBeans) {
        // Converts each stored bean to an upload item, skipping null beans and beans without a
        // uuid, which the merge in setLocData compares.
        ArrayList<NetShowUploadItem> uploadItems = new ArrayList<>();
        for (NetShowBean bean : netShowBeans) {
            if (bean != null && bean.uuid != null) {
                uploadItems.add(changeNetshowBeanToUploadItem(bean));
            }
        }
        return uploadItems;
    }

    @Override
    public void onRequestFail(boolean isRefresh, String errMsg) {
        // The full-screen retry prompt is used only when the grid has no sections; otherwise a
        // toast keeps the existing rows visible.
        if (expandableLayoutHelper != null && expandableLayoutHelper.hasNoSection()) {
            initStub();
            mEmptyTip.setText(R.string.network_err_please_retry);
            mEmptyBtn.setText("重试一次");
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry calls the presenter's first-page request again, and its answer
                    // comes back through setData or onRequestFail.
                    if (userDiyPresenter != null) {
                        userDiyPresenter.requestFisrt();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setData(final ArrayList<SmartCallBaseInfo> smartCallBaseInfos, final boolean hasMorePages) {
        // An empty first answer with no earlier pages: show local works if loaded, otherwise the
        // create prompt, or the upload prompt when local works exist but were not loaded in this
        // mode.
        if (smartCallBaseInfos == null && ArrayUtil.isEmpty(smartCalls)) {
            if (expandableLayoutHelper != null) {
                if (hasLocData && ArrayUtil.isNotEmpty(mLocItems)) {
                    invisibleStub();
                    expandableLayoutHelper.clearData();
                    expandableLayoutHelper.addSection(NOT_UPLOADED, mLocItems);
                    expandableLayoutHelper.notifyDataSetChanged();
                } else if (ArrayUtil.isEmpty(DiyManager.getInstance(getActivity()).getDiyInfoList())) {
                    toDIY();
                } else {
                    showDIY();
                }
            }
        } else {
            invisibleStub();
            // The grid is rebuilt from scratch so the local section stays above the uploaded one.
            expandableLayoutHelper.clearData();
            if (hasLocData && ArrayUtil.isNotEmpty(mLocItems)) {
                expandableLayoutHelper.addSection(NOT_UPLOADED, mLocItems);
            }
            // The first page replaces the accumulated list; later pages are added by appendData.
            smartCalls = smartCallBaseInfos;
            setUploadData(smartCalls);
            if (!hasMorePages) {
                mRefreshLoadMoreLayout.stopLoadMore(true);
            } else {
                mRefreshLoadMoreLayout.stopLoadMore(false);
            }
        }
    }

    /***
     * 设置已上传数据
     *
     * @param smartCallBaseInfos
     * @param hasMorePages
     */
    @Override
    public void appendData(final ArrayList<SmartCallBaseInfo> smartCallBaseInfos, final boolean hasMorePages) {
        // Only the new page is added to the grid, because earlier rows are already in the uploaded
        // section.
        if (ArrayUtil.isNotEmpty(smartCallBaseInfos)) {
            smartCalls.addAll(smartCallBaseInfos);
            setUploadData(smartCallBaseInfos);
            if (!hasMorePages) {
                mRefreshLoadMoreLayout.stopLoadMore(true);
            } else {
                mRefreshLoadMoreLayout.stopLoadMore(false);
            }
        } else {
            // An empty page ends loading more.
            mRefreshLoadMoreLayout.stopLoadMore(true);
        }
    }

    /**
     * addItem takes the section title, so every row goes into the uploaded section.
     */
    private void setUploadData(List<SmartCallBaseInfo> smartcalls) {
        if (ArrayUtil.isNotEmpty(smartcalls)) {
            for (SmartCallBaseInfo smartCall : smartcalls) {
                expandableLayoutHelper.addItem(IS_UPLOADED, new SectionItem(null, smartCall));
            }
        }
        expandableLayoutHelper.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * requestNext returning false means no request was made, so the footer is stopped instead of
     * spinning.
     */
    @Override
    public void onLoadMore() {
        if (userDiyPresenter != null) {
            if (!userDiyPresenter.requestNext()) {
                mRefreshLoadMoreLayout.stopLoadMore(true);
            }
        } else {
            mRefreshLoadMoreLayout.stopLoadMore(true);
        }
    }

    /***
     * 跳转到详细界面回调
     *
     * @param resultCode
     * @param data
     */
    public void onDiyDetailResult(int resultCode, Intent data) {
        // Handles the detail screen's result; without the helper the view is not built and nothing
        // is changed.
        if (expandableLayoutHelper != null) {
            // A cancelled or data-less result changes nothing, except that a list change missed
            // while away is applied now.
            if (data == null || resultCode != Activity.RESULT_OK) {
                if (isChange) {
                    isChange = false;
                    updataUI();
                }
                return;
            }
            int opt = data.getIntExtra("opt", 0);
            // opt 1 is the result for a deleted work; curSectionItem tells which section it
            // belongs to.
            if (opt == 1) {
                if (curSectionItem.getContent() instanceof NetShowUploadItem) {
                    // A local work is deleted from DiyManager as well as from the grid, and an
                    // emptied section is removed.
                    DiyManager.getInstance(getActivity()).delDiyItemByUUID(((NetShowUploadItem) curSectionItem.getContent()).uuid);
                    expandableLayoutHelper.removeItem(NOT_UPLOADED, curSectionItem);
                    if (expandableLayoutHelper.isNoSectionItem(NOT_UPLOADED)) {
                        expandableLayoutHelper.removeSection(NOT_UPLOADED);
                    }
                } else if (curSectionItem.getContent() instanceof SmartCallBaseInfo) {
                    expandableLayoutHelper.removeItem(IS_UPLOADED, curSectionItem);
                    if (expandableLayoutHelper.isNoSectionItem(IS_UPLOADED)) {
                        expandableLayoutHelper.removeSection(IS_UPLOADED);
                    }
                    // A deleted uploaded work also lowers the user's stored upload count.
                    setUploadDiyCount();
                }
                // When both sections are gone, the empty layout offers upload if local works still
                // exist, otherwise creation.
                if (expandableLayoutHelper.isNoSection(NOT_UPLOADED) && expandableLayoutHelper.isNoSection(IS_UPLOADED)) {
                    if (ArrayUtil.isNotEmpty(DiyManager.getInstance(getActivity()).getDiyInfoList())) {
                        showDIY();
                    } else {
                        toDIY();
                    }
                }
                expandableLayoutHelper.notifyDataSetChanged();
            }
        }
    }

    /***
     * 去创建页面
     */
    private void toDIY() {
        // The click sets isUserDiyBack so onResume reloads both sources when the user comes back
        // from the create screen.
        initStub();
        mEmptyTip.setText(R.string.diy_your_personal_show);
        mEmptyBtn.setText("去创作");
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserDiyBack = true;
                Intent intent = new Intent(getActivity(), PhoneShowDiyPicActivity.class);
                intent.putExtra("Key_loc", mLoc);
                startActivity(intent);
            }
        });
    }

    /***
     * 前去上传
     */
    private void showDIY() {
        // Shown when local works exist but only uploaded ones were requested; the click switches
        // to local-only mode and reloads.
        initStub();
        mEmptyTip.setText("作品上传云端才可以设置为网络秀哦~");
        mEmptyBtn.setText("前去上传");
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = SHOW_TYPE_LOC;
                invisibleStub();
                setLocData();
            }
        });
    }

    /***
     * 本地删除云端已上传 同步userInfo
     */
    private void setUploadDiyCount() {
        // Lowers the stored upload count by one and saves the config, e.g. "3" becomes "2"; a
        // count of 0 or less is saved unchanged.
        SmartCallSysCfg smartCallSysCfg = UserManager.getInstance(getActivity()).getCurUserSysCfg();
        if (smartCallSysCfg != null) {
            int uploadCount = NumberUtils.parseInt(smartCallSysCfg.diycnt);
            if (uploadCount > 0) {
                uploadCount -= 1;
                smartCallSysCfg.diycnt = String.valueOf(uploadCount);
            }
            UserManager.getInstance(getActivity()).saveCurUserSysCfg(smartCallSysCfg);
        }

    }

    /***
     * 条目点击，跳转到详情
     *
     * @param sectionItem
     * @param position
     */
    @Override
    public void itemClicked(SectionItem sectionItem, int position) {
        // Remembers the item for onDiyDetailResult, then opens the detail screen with
        // USER_DIY_REQUEST_CODE and logs a click event whose values depend on the item type.
        Object object = sectionItem.getContent();
        curSectionItem = sectionItem;
        if (object instanceof NetShowBean) {
            PhoneShowDetailActivity.startActivity(getActivity(), (NetShowBean) object, UserShowHistoryActivity.USER_DIY_REQUEST_CODE, mLoc);
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, "5", "5", position, null);
        } else if (object instanceof SmartCallBaseInfo) {
            PhoneShowDetailActivity.startActivityForResultFromDIY(getActivity(), (SmartCallBaseInfo) object,
                    UserShowHistoryActivity.USER_DIY_REQUEST_CODE, mLoc);
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, ((SmartCallBaseInfo) object).id, "6", "5", position, null);
        }
    }

    @Override
    public void sectionClicked(Section section, int position) {
        if (expandableLayoutHelper != null) {
            String sectionName = section.getName();
            // Tapping the uploaded header when it has no rows scrolls to the top and shows a toast
            // instead of expanding an empty section.
            if (sectionName.equalsIgnoreCase(IS_UPLOADED) && expandableLayoutHelper.isNoSectionItem(sectionName)) {
                mRecyclerView.scrollToPosition(0);
                ToastMaker.showShortToast(R.string.no_uploaded_to_cloud);
            }
        }
    }

    /**
     * Reloads only once the helper exists, because setLocData writes into it.
     */
    private void updataUI() {
        if (expandableLayoutHelper != null) {
            setLocData();
        }
    }

    /**
     * Copies the fields the upload item needs, with scid left null; url is passed through
     * ArrayUtil.copy rather than shared.
     */
    private NetShowUploadItem changeNetshowBeanToUploadItem(NetShowBean bean) {
        NetShowUploadItem uploadItem = new NetShowUploadItem();
        uploadItem.name = bean.name;
        uploadItem.scid = null;
        uploadItem.phoneNumber = bean.phoneNumber;
        uploadItem.version = bean.version;
        uploadItem.poster = bean.poster;
        uploadItem.url = ArrayUtil.copy(bean.url);
        uploadItem.fileName = bean.fileName;
        uploadItem.resType = bean.resType;
        uploadItem.ringurl = bean.ringurl;
        uploadItem.ringPath = bean.ringPath;
        uploadItem.createTime = bean.createTime;
        uploadItem.uuid = bean.uuid;
        return uploadItem;
    }

    /**
     * 绑定service
     */
    private void bindService() {
        // The connection is created once, so repeated calls bind the service only once.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the binder as the AIDL proxy and reloads only if the user is still
                    // logged in.
                    uploadService = IPhoneShowWorkUploadService.Stub.asInterface(service);
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        updataUI();
                    }

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    uploadService = null;
                }
            };
            // BIND_AUTO_CREATE starts the upload service if it is not already running.
            Intent intent = new Intent(getActivity(), PSWUploadService.class);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /***
     * 距上次通知超过间隔时返回true并记录当前时间
     */
    private boolean notifyInterval() {
        // Compares now against the last accepted time, e.g. last 1000 ms: a call at 1015 returns
        // false, one at 1021 returns true and records 1021.
        long currentTimeMillis = System.currentTimeMillis();
        boolean canNotify;
        if (currentTimeMillis - mCurTimeMillis > INTERVAL) {
            mCurTimeMillis = currentTimeMillis;
            canNotify = true;
        } else {
            canNotify = false;
        }
        return canNotify;
    }


    /***
     * 广播接收器
     */
    private class MyReceiver extends BroadcastReceiver {
        /**
         * Holds the fragment through a WeakReference; the visibility check and the reload both go
         * through it.
         */
        private WeakReference<UserDiyFragment> fragmentRef;

        public MyReceiver(UserDiyFragment fragment) {
            fragmentRef = new WeakReference<UserDiyFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserDiyFragment fragment = fragmentRef.get();
            String action = intent.getAction();
            Boolean isContain = action.equalsIgnoreCase("upload.start") || action.equalsIgnoreCase("upload.progress") || action.equalsIgnoreCase("upload.finish") || action.equalsIgnoreCase("upload.error")||action.equalsIgnoreCase("upload.list.changed");
            //update
            if (isContain) {
                // Start, progress, finish and error broadcasts are received but change nothing
                // here.
                if (action.equalsIgnoreCase("upload.start")|| action.equalsIgnoreCase("upload.progress") ||  action.equalsIgnoreCase("upload.finish") || action.equalsIgnoreCase("upload.error")) {
                } else if (action.equalsIgnoreCase("upload.list.changed")) {
                    // The flags are raised first so a change that cannot be shown now is picked up
                    // by onDiyDetailResult.
                    isChange = true;
                    showType = SHOW_TYPE_LOC_UPLOAD;
                    // Reloads at once only when the fragment is visible and its activity is on
                    // top; otherwise isChange stays set.
                    if (fragment != null && fragment.isVisible() && AppUtil.isTopActivity(context, fragment.getActivity().getLocalClassName())) {
                        Logger.getDefaultLogger().error("DiyTrace", "onReceive :" + isChange);
                        isChange = false;
                        fragment.updataUI();
                    }
                }
            }
        }
    }
}
