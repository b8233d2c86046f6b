/*
 * Content side of a tab pair. It tracks the current index and calls doSwitchTab only when the
 * index actually changes. It also holds the pager provider.
 */
package com.iflytek.libframework.templates.tab;

import com.iflytek.libframework.templates.BaseFragment;
import com.iflytek.libframework.templates.tab.viewpager.FragmentProvider;
import com.iflytek.libframework.templates.tab.viewpager.impl.DefaultPagerProvider;

/**
 * TAB内容区域的Fragment
 */
public abstract class AbstractTabContentFragment extends BaseFragment implements TabSwitcher {
	private TabSwitcher tabHostSwitcher;

	private int curTabIndex = 0;

	public final void setRelateTabSwitcher(TabSwitcher relateTabSwitcher) {
		tabHostSwitcher = relateTabSwitcher;
	}

	public final TabSwitcher getRelateTabSwitcher() {
		return tabHostSwitcher;
	}

	@Override
	public final void switchTab(int tabIndex) {
		// A repeated index is ignored: with curTabIndex 2, switchTab(2) does nothing.
		if (curTabIndex != tabIndex) {
			// Runs before the field update, so getCurTabIndex still returns the old index inside
			// doSwitchTab.
			doSwitchTab(curTabIndex, tabIndex);
			curTabIndex = tabIndex;
		}
	}

	@Override
	public int getCurTabIndex() {
		return curTabIndex;
	}

	/**
	 * 采用viewpager管理fragment页时的页面provider，传null时会创建一个默认的provider
	 */
	protected FragmentProvider fragmentPagerProvider;

	/**
	 * A null argument installs a DefaultPagerProvider.
	 */
	public void setPagerProvider(FragmentProvider pagerProvider) {
		if (pagerProvider != null) {
			fragmentPagerProvider = pagerProvider;
		} else {
			fragmentPagerProvider = new DefaultPagerProvider();
		}
	}

	/**
	 * Skips doSwitchTab, so a later switchTab to this index does nothing.
	 */
	public void setCurrentIndex(int index){
	    this.curTabIndex = index;
    }

	protected abstract void doSwitchTab(int lastTabIndex ,int tabIndex);
}
