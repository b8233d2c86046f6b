/*
 * A FragmentPagerAdapter that reads each page and the page count from a FragmentProvider on every
 * call, so it follows whatever the provider returns at that moment.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyPagerAdapter extends FragmentPagerAdapter {

	private FragmentProvider provider;

	public MyPagerAdapter(FragmentManager fm, FragmentProvider provider) {
		super(fm);
		this.provider = provider;
	}

	@Override
	public Fragment getItem(int position) {
		return provider.getFragment(position);
	}

	@Override
	public int getCount() {
		return provider.getFragmentCount();
	}

}
