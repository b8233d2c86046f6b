package com.iflytek.phoneshow.fragments;

import com.iflytek.libframework.templates.tab.viewpager.FragmentProvider;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;

import java.util.ArrayList;

/**
 * Supplies the pages of the home screen's pager from a list, in list order.
 */
public class HomeFragmentPagerProvider implements FragmentProvider {

    private ArrayList<ViewPagerItemFragment> fragments;

    /**
     * A provider of the given pages.
     */
    public HomeFragmentPagerProvider(ArrayList<ViewPagerItemFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public ViewPagerItemFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getFragmentCount() {
        return fragments.size();
    }

    @Override
    public ArrayList<ViewPagerItemFragment> getList() {
        return fragments;
    }
}
