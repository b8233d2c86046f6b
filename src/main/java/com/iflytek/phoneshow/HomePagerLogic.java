/*
 * View-pager callback for the home content fragment; only page selection does anything, lazily
 * fetching the tab switcher linked to the holder and reading its current tab index.
 */
package com.iflytek.phoneshow;

import android.os.Bundle;

import com.iflytek.libframework.templates.tab.TabSwitcher;
import com.iflytek.libframework.templates.tab.viewpager.AbstractViewPagerTabContentFragment;
import com.iflytek.libframework.templates.tab.viewpager.IViewPagerLogic;

public final class HomePagerLogic implements IViewPagerLogic {
    private AbstractViewPagerTabContentFragment pagerViewHolder;

    private TabSwitcher switcher;

    @Override
    public final void setHolder(AbstractViewPagerTabContentFragment pagerViewHolder){
        this.pagerViewHolder=pagerViewHolder;
    }

    @Override
    public final void initArguments(Bundle bundle) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        if(pagerViewHolder==null)
            return;
        // The switcher is looked up from the holder once and cached; if the holder has none yet,
        // the lookup is retried on the next page selection.
        if(switcher==null)
            switcher=pagerViewHolder.getRelateTabSwitcher();
        if(switcher==null)
            return;
        int index=switcher.getCurTabIndex();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

}
