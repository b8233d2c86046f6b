package com.iflytek.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages are fragments, each with a tab view supplied by its
 * {@link TabFragmentPagerAdapter}.
 */
public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pager adapter that gives a fragment and a tab view for each page.
     */
    public abstract static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the tab view of the page at position.
         */
        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /**
         * Returns the fragment shown as the page at position.
         */
        public abstract Fragment getFragmentForPage(int position);

        /**
         * The page fragment is the one {@link #getFragmentForPage(int)} gives.
         */
        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }
    }
}
