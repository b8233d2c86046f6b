package com.iflytek.libframework.templates.tab.viewpager.impl;

import com.iflytek.libframework.templates.tab.viewpager.FragmentProvider;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Supplies the pages of a fixed array, in array order.
 */
public class FragmentArrayProvider implements FragmentProvider {

    private final ArrayList<ViewPagerItemFragment> fragments;

    public FragmentArrayProvider(ViewPagerItemFragment[] fragments) {
        this(new ArrayList<ViewPagerItemFragment>(Arrays.asList(fragments)));
    }

    /**
     * A provider of the pages of this list, which it keeps (not a copy).
     */
    public FragmentArrayProvider(ArrayList<ViewPagerItemFragment> fragments) {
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
