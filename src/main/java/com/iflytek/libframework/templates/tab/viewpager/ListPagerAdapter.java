/*
 * A FragmentPagerAdapter over an array of fragments that is copied into its own list when the
 * adapter is built.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.iflytek.common.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class ListPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public ListPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		// A null array skips the copy loop and leaves the list empty. Later changes to the array
		// do not reach this list.
		this.fragments = new ArrayList<Fragment>(ArrayUtil.size(fragments));
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				this.fragments.add(fragment);
			}
		}
	}

	@Override
	public int getCount() {
		return ArrayUtil.size(fragments);
	}

	@Override
	public Fragment getItem(int position) {
		return ArrayUtil.get(fragments, position);
	}

}
