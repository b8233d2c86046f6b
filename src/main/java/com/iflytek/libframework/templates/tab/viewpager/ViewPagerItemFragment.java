package com.iflytek.libframework.templates.tab.viewpager;

import com.iflytek.libframework.templates.BaseFragment;

/**
 * A page of a view pager. The pager's owner calls onPagerIn when the page is shown and
 * onPagerOut when it is left, which start and end the page's statistics.
 */
public class ViewPagerItemFragment extends BaseFragment {

    /**
     * The page has become the pager's current page.
     */
    public void onPagerIn() {
        notifyPageStart();
    }

    /**
     * The page is no longer the pager's current page.
     */
    public void onPagerOut() {
        notifyPagePause();
    }
}
