/*
 * Shows a pull-to-refresh grid of theme resources for one column, loading further pages when the
 * footer scrolls into view. Requests go through ThemePagePresenter, which calls back
 * beforRefresh/beforLoadMore before each request and onRefresh/onMoreResult with the result. Items
 * are kept in the datas list that the adapter also holds, and mSet filters them by id; a
 * successful refresh clears both before adding the new page. isLoading is set when a request
 * starts and cleared in the callbacks, so no load-more starts while one is pending. Failures show
 * the inflated empty view with a tap-to-retry when no items are loaded, and only a toast
 * otherwise.
 */
package com.iflytek.phoneshow.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.adapter.BaseSimpleAdapter;
import com.iflytek.phoneshow.adapter.items.ThemePageItem;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshow.views.AutoLoadFooter;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.iflytek.phresanduser.R;
import com.sina.weibo.sdk.utils.NetworkHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ThemeResFragment extends BizBaseFragment implements View.OnClickListener, IThemPage {

    /**
     * Argument keys written by setColumnInfo and read in onCreate; the location uses the literal
     * "Key_loc" in both places.
     */
    public static final String KEY_COLID = "key_colid";
    public static final String KEY_COLNM = "key_colname";

    /**
     * The adapter holds this same list instance, so it is changed in place (cleared, appended) and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<SmartCallBaseInfo> datas;
    private BaseSimpleAdapter mAdapter;
    private GridViewWithHeaderAndFooter gridView;
    private PtrClassicFrameLayout ptrLayout;
    // empty layout, inflated on demand
    private ViewStub mStub;
    private View mEmptyLayout;
    private TextView mEmptyBtn, mEmptyTip;

    /**
     * Stays null when the fragment has no arguments; passed to the page logic, the adapter's item
     * holder and every analytics event.
     */
    private String columnId = null;
    // grid footer showing load progress
    private View fooderView;
    private ProgressBar footerBar;
    private TextView footerText;

    // ids already shown, used to skip duplicates
    private HashSet<String> mSet = new HashSet<>();
    /**
     * Whether a request is in progress.
     */
    private boolean isLoading = false;

    /**
     * Created in onInit2Params, so refresh and requestMore can only be reached after that point.
     */
    private ThemePagePresenter pagePresenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The location gets a fixed suffix, e.g. a loc of "main" becomes "main|2001".
            this.mLoc = bundle.getString("Key_loc") + "|2001";
            this.mLocN = bundle.getString(KEY_COLNM);
            this.columnId = bundle.getString(KEY_COLID);
            mLocid = this.columnId;
        }
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_theme_page_fragment;
    }

    /**
     * Stores the column id, name and location as arguments; ignored when the column id is empty.
     */
    public ThemeResFragment setColumnInfo(final String columnId, final String columnName, String loc) {
        // With an empty id no arguments are set, so onCreate leaves columnId null.
        if (StringUtils.isNotEmpty(columnId)) {
            Bundle args = new Bundle();
            args.putString(KEY_COLID, columnId);
            args.putString(KEY_COLNM, columnName);
            args.putString("Key_loc", loc);
            setArguments(args);
        }
        return this;
    }

    @Override
    protected void onInit1Views() {
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
        mStub = (ViewStub) findViewById(R.id.empty_stub);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
    }

    @Override
    protected void onInit2Params() {
        datas = new ArrayList<>();
        // The adapter gets the location fields read in onCreate, so onCreate must have run first.
        mAdapter = new BaseSimpleAdapter(getContext(), datas, mLoc, mLocN, mLocid);
        mAdapter.addItemHolder(ThemePageItem.class, columnId);
        fooderView = getParentActivity().getLayoutInflater().inflate(R.layout.phoneshow_fooder_view, null);
        fooderView.setTag(0);
        footerBar = (ProgressBar) fooderView.findViewById(R.id.footerBar);
        footerText = (TextView) fooderView.findViewById(R.id.footerText);
        // The footer is passed as not selectable, so tapping it does not count as an item click.
        gridView.addFooterView(fooderView, null, false);
        gridView.setAdapter(mAdapter);

        // Keeps the pull header on screen while the request runs, until refreshComplete in
        // onRefresh.
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // pull-down refresh event
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc,
                        mLocid, mLocN,
                        null, columnId,
                        "2", "4", 0, null);
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default handler allows a pull only when the content is scrolled to its top.
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
        // The fragment is the page view for the presenter; the first refresh starts right after.
        pagePresenter = new ThemePagePresenter(new ThemePageLogic(columnId, getActivity()), this, getActivity());
        refresh();
    }

    @Override
    protected void onInit3Listeners() {
        // The scroll listener calls loadMore below when the footer area is reached.
        gridView.setOnScrollListener(new AutoLoadFooter(getOnViewLoadMoreListener()));
    }

    private AutoLoadFooter.OnViewLoadMoreListener getOnViewLoadMoreListener() {
        return new AutoLoadFooter.OnViewLoadMoreListener() {
            @Override
            public void loadMore(AbsListView view) {
                // Skips the request while a refresh or another page is pending; onRefresh and
                // onMoreResult clear the flag.
                if (!isLoading) {
                    // load-more event
                    AnalyseEventPlatformManager.logEvent(getActivity(), mLoc,
                            mLocid, mLocN,
                            null, columnId,
                            "2", "3", 0, null);
                    isLoading = true;
                    pagePresenter.requestMore();
                }
            }
        };
    }

    @Override
    public void onRefresh(HttpResult result, int exceptionType) {
        // Results that arrive after the activity is gone are dropped before any view is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Clearing the ids lets the new first page be added again by addNewResult after datas is
        // cleared.
        mSet.clear();
        ptrLayout.refreshComplete();
        footerBar.setVisibility(View.GONE);
        isLoading = false;
        // exceptionType 0 means the request succeeded; any other value takes the error branch
        // below.
        if (exceptionType == 0) {
            SmartCallResListResult listResult = (SmartCallResListResult) result;

            // Even a successful result shows the no-network toast when the device is offline.
            if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                ToastMaker.showShortToast(R.string.check_internet_and_reload);
            }
            // Three cases: new data replaces the list; no data and no items shows the empty view;
            // no data but items already loaded keeps them and only toasts.
            if (listResult != null && !ArrayUtil.isEmpty(listResult.data)) {
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                // Cleared before UpdataUI so the refresh replaces the list instead of appending to
                // it.
                datas.clear();
                gridView.setVisibility(View.VISIBLE);
                UpdataUI(listResult);
            } else if (ArrayUtil.isEmpty(datas)) {
                initStub();
                // Tapping the empty view goes to onClick, which starts a pull refresh again.
                mEmptyLayout.setOnClickListener(ThemeResFragment.this);
                mEmptyTip.setText("\u8be5\u680f\u76ee\u8fd8\u6ca1\u6709\u914d\u7f6e\u8d44\u6e90\u54e6~");
                mEmptyBtn.setText("\u91cd\u8bd5\u4e00\u4e0b");
                gridView.setVisibility(View.GONE);
            } else {
                ToastMaker.showShortToast("\u8be5\u680f\u76ee\u8fd8\u6ca1\u6709\u914d\u7f6e\u8d44\u6e90\u54e6~");
            }
        } else {
            // Offline and other errors are told apart; each shows the empty view when no items are
            // loaded, else a toast.
            if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                if (ArrayUtil.isEmpty(datas)) {
                    initStub();
                    mEmptyLayout.setOnClickListener(ThemeResFragment.this);
                    mEmptyTip.setText(R.string.check_internet_and_reload);
                    mEmptyBtn.setText("\u91cd\u8bd5\u4e00\u4e0b");
                } else {
                    ToastMaker.showShortToast(R.string.check_internet_and_reload);
                }

            } else {
                if (ArrayUtil.isEmpty(datas)) {
                    initStub();
                    mEmptyLayout.setOnClickListener(ThemeResFragment.this);
                    mEmptyTip.setText(getString(R.string.network_err_please_retry));
                    mEmptyBtn.setText("\u91cd\u8bd5\u4e00\u4e0b");
                } else {
                    ToastMaker.showShortToast(R.string.network_err_please_retry);
                }
            }
        }
    }

    @Override
    public void onMoreResult(HttpResult result, int exceptionType) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Cleared before handling the result, so scrolling can request the same page again after a
        // failure.
        isLoading = false;
        footerBar.setVisibility(View.GONE);
        if (exceptionType == 0) {
            // Success appends through UpdataUI, which also updates the has-more flag.
            UpdataUI((SmartCallResListResult) result);
        } else {
            if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                ToastMaker.showShortToast(R.string.check_internet_and_reload);
                footerText.setText(R.string.check_internet_and_reload);
            } else {
                ToastMaker.showShortToast(R.string.network_err_please_retry);
                footerText.setText(R.string.network_err_please_retry);
            }
        }
    }

    @Override
    public void beforLoadMore() {
        // The empty view is hidden before the footer shows its progress.
        invisibleStub();
        footerBar.setVisibility(View.VISIBLE);
        footerText.setText("\u52a0\u8f7d\u4e2d...");
    }

    @Override
    public void beforRefresh() {
        invisibleStub();
    }

    /**
     * Appends items whose ids have not been shown yet.
     */
    private void addNewResult(List<SmartCallBaseInfo> data) {
        if (!ArrayUtil.isEmpty(data)) {
            for (SmartCallBaseInfo info : data) {
                // Filters by id, including repeats inside the same page since mSet grows in the
                // loop; e.g. with ids {a, b} shown and a page of b, c, c, only one c is added.
                if (!mSet.contains(info.id)) {
                    datas.add(info);
                    mSet.add(info.id);
                }
            }
        }
    }

    /**
     * A null result only sets footer text; a non-empty page is appended and sets hasMore; an empty
     * page shows retdesc.
     */
    private void UpdataUI(SmartCallResListResult listResult) {
        if (listResult == null) {
            footerText.setText(R.string.network_time_out);
        } else {
            if (ArrayUtil.isNotEmpty(listResult.data)) {
                addNewResult(listResult.data);
                mAdapter.notifyDataSetChanged();
                // Only "0" (any case) stops paging; any other value, null included, keeps hasMore
                // true.
                if ("0".equalsIgnoreCase(listResult.hsmore)) {
                    pagePresenter.setHasMore(false);
                    footerText.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                } else {
                    pagePresenter.setHasMore(true);
                    footerText.setText("\u52a0\u8f7d\u5b8c\u6210");
                }
            } else {
                // response arrived but carries no data; show the server's description
                footerText.setText(listResult.retdesc);
            }
        }
    }

    private void refresh() {
        // Set before the request so the scroll listener cannot start a load-more until onRefresh
        // clears it.
        isLoading = true;
        pagePresenter.refresh();
    }

    @Override
    public void onClick(View v) {
        // The empty layout is the only view given this listener.
        if (v == mEmptyLayout) {
            // autoRefresh triggers onRefreshBegin above, which logs the event and calls refresh.
            ptrLayout.autoRefresh();
        }
    }

    /**
     * Shows the empty view, inflating it on first use.
     */
    private void initStub() {
        if (mEmptyLayout == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and later calls
            // just make it visible.
            mEmptyLayout = mStub.inflate();
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyBtn = (TextView) mEmptyLayout.findViewById(R.id.go_home);
            mEmptyTip = (TextView) mEmptyLayout.findViewById(R.id.empty_tip);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Clears the footer text so no old status stays under the empty view.
        if (footerText != null && ptrLayout != null) {
            footerText.setText("");
        }
    }

    /**
     * Hides the empty view.
     */
    private void invisibleStub() {
        if (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
