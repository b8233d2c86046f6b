/*
 * Pager adapter that pairs tab views and fragments by index; the page count comes from fragments,
 * so tabs needs at least as many entries. getViewForTab ignores convertView and returns the stored
 * tab after widening its title to the measured text width plus 8dp.
 */
package com.iflytek.phoneshow.adapter;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.phresanduser.R;
import com.iflytek.views.TabViewPager;

public class HomeTabResAdapter extends TabViewPager.TabFragmentPagerAdapter {
	private View[] tabs;
	private Fragment[] fragments;

	public HomeTabResAdapter(FragmentManager fm, View[] tabs,
			android.support.v4.app.Fragment[] fragments) {
		super(fm);
		this.tabs = tabs;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		TextView name = (TextView) tabs[position].findViewById(R.id.psres_tittleName);
		name.setWidth(getTextWidth(name)
				+ DensityUtil.dpToPx(8.0F, tabs[position].getContext().getApplicationContext()));
		return tabs[position];
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		return fragments[position];
	}

	private int getTextWidth(TextView txt) {
		int ret = 0;
		if (txt != null) {
			Rect bounds = new Rect();
			String text = txt.getText().toString();
			txt.getPaint().getTextBounds(text, 0, text.length(), bounds);
			// Left plus width is the right edge of the text bounds, e.g. left 2 and width 100 give
			// 102; a null TextView gives 0.
			ret = bounds.left + bounds.width();
		}
		return ret;
	}
}
