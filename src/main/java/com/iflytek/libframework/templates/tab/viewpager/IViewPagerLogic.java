/*
 * The strategy plugged into AbstractViewPagerTabContentFragment: it gets that fragment's page
 * events, its arguments and a reference back to the fragment.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.support.v4.view.ViewPager;

import com.iflytek.libframework.templates.ArgumentsInitializer;

public interface IViewPagerLogic extends ViewPager.OnPageChangeListener, ArgumentsInitializer {
	void setHolder(AbstractViewPagerTabContentFragment holder);
}
