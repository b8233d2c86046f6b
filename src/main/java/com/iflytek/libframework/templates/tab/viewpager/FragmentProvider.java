/*
 * Supplies the pager's item fragments by position, as a count, or as a whole list.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import java.util.ArrayList;

public interface FragmentProvider {
	ViewPagerItemFragment getFragment(int position);
	int getFragmentCount();
	ArrayList<ViewPagerItemFragment> getList();

}
