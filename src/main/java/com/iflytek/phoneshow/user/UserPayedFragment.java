/*
 * Hosts a two-column paged list of either purchased or recommended items, chosen by the
 * KEY_RES_TYPE argument. UserPayedPresenter performs the requests and calls back into setData,
 * appendData and onRequestFail. The first setData creates the adapter, later ones hand it a new
 * list, and appendData grows the shared list in place. One ViewStub layout serves as the login
 * prompt, the no-data message and the retry screen, and onClick picks the action from login state
 * and mNoHistory. The first request waits for notifyPageStart and, for purchased items, a login.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.templates.BaseFragment;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.login.DialogLoginLogic;
import com.iflytek.phoneshow.model.BasePageRequestParams;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.res.model.SmartCallColInfo;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.user.mvp.IThemeView;
import com.iflytek.phresanduser.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;

public class UserPayedFragment extends BaseFragment implements View.OnClickListener,DialogLoginLogic.OnLoginListener,
UserPayedAdapter.OnThemeClickListener,IThemeView,XRecyclerView.LoadingListener{

    /**
     * Argument keys read in onCreate; KEY_REQ_PARAMS must hold a serialized BasePageRequestParams.
     */
    public static final String KEY_REQ_PARAMS = "key_req_params";
    public static final String KEY_RES_TYPE = "key_res_type";
    public static final String KEY_BUY_REQUEST_CODE = "req.code";
    public static final String KEY_FROM_COL = "key_from_col";

    /**
     * Values for KEY_RES_TYPE; purchased is the default when the argument is missing.
     */
    public static final int RES_PAYED = 0;
    public static final int RES_REC = 1;

    private UserPayedPresenter mPresenter;
    private XRecyclerView mRecyclerView;
    private UserPayedAdapter mAdapter;
    private ViewStub mStub;
    private View mEmptyLayout;
    private TextView mEmptyBtn,mEmptyTip;
    private ArrayList<SmartCallBaseInfo> mDatas;
    /**
     * mHasFirstReq makes notifyPageStart request only once. mNoHistory marks the empty-result
     * state, so the empty button leads home instead of retrying.
     */
    private boolean mHasFirstReq,mNoHistory;
    private int mResType = RES_PAYED;
    private int mDetailRequestCode;
    private SmartCallColInfo smartCallColInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are required; without them onCreate throws instead of building a presenter
        // with no request parameters.
        if(args == null) {

            throw new IllegalArgumentException("没有传递请求接口的信息");
        }
        mPresenter = new UserPayedPresenter(this,getActivity(),(BasePageRequestParams) args.getSerializable(KEY_REQ_PARAMS));
        mResType = args.getInt(KEY_RES_TYPE,RES_PAYED);
        // A missing code reads as 0, which makes the adapter open details without waiting for a
        // result.
        mDetailRequestCode = args.getInt(KEY_BUY_REQUEST_CODE);
        smartCallColInfo =  (SmartCallColInfo) args.getSerializable(KEY_FROM_COL);
        String loc = args.getString("Key_loc");
        // The location tag gets a suffix for each type; mLoc and mLocN go to the adapter, the
        // login dialog and event logging.
        if(mResType == RES_PAYED){
            mLoc = loc+ "|3003";
            mLocN = "已购买Tab";
        }else if(mResType == RES_REC){
            mLoc = loc+"|3002";
            mLocN = "推荐Tab";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.psres_user_payed_history, null);
        mRecyclerView = (XRecyclerView) v.findViewById(R.id.recyclerview);
        mStub = (ViewStub) v.findViewById(R.id.empty_stub);
        GridLayoutManager mLayoutManager  = new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(this);
        // A logged-out user on the purchased type sees the login prompt at once, and
        // notifyPageStart makes no request for them until login.
        if(mResType == RES_PAYED && !UserManager.getInstance(getActivity()).isLogin()) {
            initStub();
            mEmptyTip.setText("登录查看已购买的电话秀");
            mEmptyBtn.setText("立即登录");
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag set is read again on each resume so the marks follow the current UserManager
        // state; recommended lists carry no tags.
        if(mResType == RES_PAYED && mAdapter != null) {
            mAdapter.refreshScidList(UserManager.getInstance(getActivity()).getShowIds());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and drops both pending requests. A response that still arrives matches neither
        // request and only dismisses the wait dialog.
        mPresenter.destory();
    }

    @Override
    public void notifyPageStart() {
        super.notifyPageStart();
        // The first request fires on the first page start. A logged-out purchased tab returns
        // before the flag is set, so a later page start tries again.
        if(!mHasFirstReq) {
            if(mResType == RES_PAYED && !UserManager.getInstance(getActivity()).isLogin()) {
                return;
            }
            mHasFirstReq = true;
            if(mPresenter != null) {
                mPresenter.requestFisrt();
            }
        }
    }

    @Override
    public void onRequestFail(boolean isLoadMore, String error) {
        // With nothing shown, a failure brings up the retry stub. Its button listener is replaced
        // here, and clicks are handed to onClick, which reloads. With data shown, only load-more
        // failures touch the footer.
        if(ArrayUtil.isEmpty(mDatas)) {

            mNoHistory = false;
            initStub();
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyTip.setText(getString(R.string.network_err_please_retry));
            mEmptyBtn.setText("重试一下");
            mEmptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPayedFragment.this.onClick(view);
                }
            });
        }else if(isLoadMore){
            if (NetworkHelper.isNetworkAvailable(getActivity())) {
                mRecyclerView.loadMoreComplete(0);
            } else {
                mRecyclerView.loadMoreComplete(-1);
            }
        }
    }

    private void initStub(){
        // A ViewStub can be inflated only once, so the layout and its views are kept and later
        // calls reuse them; both the layout and its button route to onClick.
        if(mEmptyLayout == null){
            mEmptyLayout = mStub.inflate();
            mEmptyBtn = (TextView) mEmptyLayout.findViewById(R.id.go_home);
            mEmptyTip = (TextView) mEmptyLayout.findViewById(R.id.empty_tip);
            mEmptyLayout.setOnClickListener(this);
            mEmptyBtn.setOnClickListener(this);
        }
    }



    @Override
    public void setData(ArrayList<SmartCallBaseInfo> themeList , boolean hasMore) {
        // A null list comes from the presenter when the server reports no items, and it shows the
        // empty state only while nothing is displayed yet.
        if(themeList == null && ArrayUtil.isEmpty(mDatas)) {
            mNoHistory = true;
            initStub();
            if(mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                if(mResType == RES_PAYED){
                    mEmptyTip.setText(R.string.psres_no_payed_res);
                    mEmptyBtn.setText(R.string.psres_no_payed_guidetip);
                }else{
                    mEmptyTip.setText(R.string.psres_no_rec_res);
                    mEmptyBtn.setText(R.string.psres_no_rec_res_guidtip);
                }
            }

        } else{
            if(mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            // The fragment and the adapter share this list object, which is why appendData and
            // onBuyDetailResult can edit mDatas and then just notify the adapter.
            mDatas = themeList;
            if(mAdapter == null){
                // The adapter is made once, on the first load that reaches this branch; tags are
                // passed only for the purchased type.
                mAdapter = new UserPayedAdapter(mDatas,getActivity(),mDetailRequestCode,
                        (mResType == RES_PAYED)?UserManager.getInstance(getActivity()).getShowIds():null,
                        this,mLoc,smartCallColInfo,mResType);
                mRecyclerView.setAdapter(mAdapter);
            }else{
                mAdapter.updateData(mDatas);
            }
            if(!hasMore){
                mRecyclerView.setNoMore();
            }
        }
    }

    @Override
    public void appendData(ArrayList<SmartCallBaseInfo> list, boolean hasMore) {
        // setData must have run first, since it creates mDatas and mAdapter. An empty or null page
        // ends paging whatever hasMore says.
        if (ArrayUtil.isNotEmpty(list)) {
            mDatas.addAll(list);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.loadMoreComplete(1);
            if (!hasMore) {
                mRecyclerView.setNoMore();
            }
        } else {
            mRecyclerView.loadMoreComplete(1);
            mRecyclerView.setNoMore();
        }
    }

    @Override
    public void onClick(View view) {
        // Order matters: a logged-out purchased tab always gets the login dialog, then the
        // empty-result state sends a broadcast and closes the host activity, and anything else
        // reloads the first page.
        if(view == mEmptyBtn || view == mEmptyLayout) {
            if(mResType == RES_PAYED && !UserManager.getInstance(getActivity()).isLogin()) {
                new BaseDialog(getActivity(), R.layout.psres_dialog_login,
                        new DialogLoginLogic(getActivity(), this,mLoc)).show();
            }else if(mNoHistory) {
                getActivity().sendBroadcast(new Intent("home_setviewpager_current"));
                getActivity().finish();
            }else {
                mPresenter.requestFisrt();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The presenter returns false when no result exists yet or the last one has no more pages,
        // and the footer then stops loading.
        if(!mPresenter.requestNext()){
            mRecyclerView.setNoMore();
        }
    }

    /**
     * Handles the detail screen's result for the item last clicked in the adapter. With RESULT_OK
     * and an opt extra of 1, that item leaves the list and the stored buycnt drops by one but not
     * below zero, so "3" becomes "2" and "0" stays "0". Clearing detailInfo stops a repeated
     * result from removing a second item, and an emptied list triggers a fresh first-page request.
     */
    public void onBuyDetailResult(int resultCode,Intent data) {
        if(mAdapter != null){
            SmartCallBaseInfo detailInfo = mAdapter.getDetailInfo();
            if(detailInfo != null && data != null && resultCode == Activity.RESULT_OK
                    && data.getIntExtra("opt", 0) == 1) {
                mDatas.remove(detailInfo);
                SmartCallSysCfg cfg = UserManager.getInstance(getActivity()).getCurUserSysCfg();
                if(cfg != null){
                    int cnt = NumberUtils.parseInt(cfg.buycnt);
                    cnt = (cnt > 0)?(--cnt): cnt;
                    cfg.buycnt = String.valueOf(cnt);
                    UserManager.getInstance(getActivity()).saveCurUserSysCfg(cfg);
                }
                mAdapter.setDetailInfo(null);
                mAdapter.notifyDataSetChanged();
                if(ArrayUtil.isEmpty(mDatas)) {
                    mPresenter.requestFisrt();
                }
            }

        }
    }

    @Override
    public void onLoginSuc(MatrixUser matrixUser, boolean firstLogin) {

        // A successful login from the prompt loads the first page.
        mPresenter.requestFisrt();
    }

    @Override
    public void onItemClick(SmartCallBaseInfo mInfo,int pos) {
        // Logs the click with the tab's location tag and name, the item id and its list position.
        AnalyseEventPlatformManager.logEvent(getActivity(),mLoc,null,mLocN,null,mInfo.id,
                "3","5",pos,null);
    }
}
