/*
 * Builds the catalogue tab in two stages: onCreateView inflates the layout once and asks a
 * ThemeTittlePresenter for the columns, and the replies come back through beforLoad and
 * loadTittle. A filled reply builds the tab strip and the pager in showColumns. An empty or failed
 * one shows the retry view, whose button asks the same presenter again. Tabs and pager stay in
 * step through selectTab, which both a swipe and a tab tap reach; it reads mTabs, which is null
 * until columns arrive.
 */
package com.iflytek.phoneshow.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.executor.ExecutorManager;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phoneshow.adapter.HomeTabResAdapter;
import com.iflytek.phoneshow.module.res.model.QColsResult;
import com.iflytek.phoneshow.module.res.model.SmartCallColInfo;
import com.iflytek.phresanduser.R;
import com.iflytek.views.TabViewPager;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.List;

/**
 * The first home tab, the show catalogue ("square"): loads the columns (q_cols) and shows one
 * tab per column over a pager whose pages are the columns' show grids (ThemeResFragment). When the
 * columns can't be loaded, a retry view is shown.
 */
public class SquareFragmet extends ViewPagerItemFragment implements IThemeTittle, View.OnClickListener {

    private View mRoot;
    private HorizontalScrollView mTabScroll;
    private LinearLayout mTabContainer;
    private TabViewPager mPager;
    private View mLoading;
    private ViewStub mEmptyStub;
    private View mEmptyLayout;
    private TextView mEmptyTip;
    private TextView mEmptyBtn;

    private View[] mTabs;
    private ThemeTittlePresenter mTittlePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLoc is handed to every column page in showColumns, so it is set here before any columns
        // can arrive.
        mLoc = "1002";
        mLocN = "广场";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is made once and kept, so the columns are loaded only once per fragment.
        if (mRoot != null) {
            // A kept root may still be attached to the container of an earlier view, and Android
            // refuses to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
            return mRoot;
        }
        mRoot = inflater.inflate(R.layout.psres_square_fragment, container, false);
        mTabScroll = (HorizontalScrollView) mRoot.findViewById(R.id.square_tab_scroll);
        mTabContainer = (LinearLayout) mRoot.findViewById(R.id.square_tabs);
        mPager = (TabViewPager) mRoot.findViewById(R.id.square_pager);
        mLoading = mRoot.findViewById(R.id.square_loading);
        mEmptyStub = (ViewStub) mRoot.findViewById(R.id.empty_stub);
        // A swipe reports the new page here; before any columns exist, selectTab returns at once
        // because mTabs is null.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        mTittlePresenter = new ThemeTittlePresenter(new ThemeTittleLogic(getActivity()), this);
        mTittlePresenter.loadTittle();
        return mRoot;
    }

    @Override
    public void beforLoad() {
        // The retry view exists only after a first failure, so on a retry it is hidden here while
        // the loading view shows.
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadTittle(HttpResult result, int exceptionType) {
        // The reply arrives some time after the request; if the activity has gone meanwhile, no
        // view is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoading.setVisibility(View.GONE);
        if (exceptionType == 0 && result != null && result.requestSuc()) {
            List<SmartCallColInfo> cols = ((QColsResult) result).data;
            if (!ArrayUtil.isEmpty(cols)) {
                // The Mine tab's "recommended" page lists the first column.
                ExecutorManager.getInstance().dataMap.put("key_home_first_res", cols.get(0));
                showColumns(cols);
            } else {
                showEmpty(getString(R.string.empty_content_hint));
            }
        } else if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            showEmpty(getString(R.string.check_internet_and_reload));
        } else {
            showEmpty(getString(R.string.network_err_please_retry));
        }
    }

    /**
     * Makes one tab and one show grid per column and shows the first column.
     */
    private void showColumns(List<SmartCallColInfo> cols) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mTabs = new View[cols.size()];
        Fragment[] pages = new Fragment[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            SmartCallColInfo col = cols.get(i);
            // The container is passed only for layout parameters; tabs are attached further down,
            // once the adapter exists.
            mTabs[i] = inflater.inflate(R.layout.psres_square_tab_item, mTabContainer, false);
            ((TextView) mTabs[i].findViewById(R.id.psres_tittleName)).setText(col.name);
            pages[i] = new ThemeResFragment().setColumnInfo(col.id, col.name, mLoc);
        }
        HomeTabResAdapter adapter = new HomeTabResAdapter(getChildFragmentManager(), mTabs, pages);
        // Clearing first means the tabs of an earlier load are replaced, not followed by a second
        // set.
        mTabContainer.removeAllViews();
        for (int i = 0; i < mTabs.length; i++) {
            // A tap moves the pager, and its page listener then highlights the tab.
            final int index = i;
            View tab = adapter.getViewForTab(i, null, mTabContainer);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
            mTabContainer.addView(tab);
        }
        mPager.setAdapter(adapter);
        mPager.setVisibility(View.VISIBLE);
        // Page 0 is highlighted directly rather than waiting for a page change.
        selectTab(0);
    }

    /**
     * Marks the tab of the page at position as the selected one and scrolls it into view.
     */
    private void selectTab(int position) {
        if (mTabs == null) {
            return;
        }
        // A tab gets the selected colour and state only when its index equals position, and all
        // others are reset, so one tab stays marked.
        for (int i = 0; i < mTabs.length; i++) {
            TextView name = (TextView) mTabs[i].findViewById(R.id.psres_tittleName);
            name.setTextColor(getResources().getColor(
                    i == position ? R.color.psres_history_tab_sel : R.color.psres_history_tab_nor));
            mTabs[i].setSelected(i == position);
        }
        View tab = mTabs[position];
        // The target centres the tab. With a 1080 px strip, a 200 px tab at left 900 gives 900 -
        // (1080 - 200) / 2 = 460, so the tab spans 440 to 640 on screen, around the middle 540.
        mTabScroll.smoothScrollTo(tab.getLeft() - (mTabScroll.getWidth() - tab.getWidth()) / 2, 0);
    }

    /**
     * Shows the retry view with tip.
     */
    private void showEmpty(String tip) {
        // A ViewStub can be inflated only once, so the inflated layout is kept and later failures
        // only show it again.
        if (mEmptyLayout == null) {
            mEmptyLayout = mEmptyStub.inflate();
            mEmptyTip = (TextView) mEmptyLayout.findViewById(R.id.empty_tip);
            mEmptyBtn = (TextView) mEmptyLayout.findViewById(R.id.go_home);
            mEmptyBtn.setOnClickListener(this);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTip.setText(tip);
        mEmptyBtn.setText("重试一下");
        mPager.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button uses this listener; it starts a new column load through the same
        // presenter.
        if (v == mEmptyBtn) {
            mTittlePresenter.loadTittle();
        }
    }
}
