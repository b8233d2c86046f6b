package com.iflytek.phoneshow.fragments;

import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.libframework.templates.tab.viewpager.impl.FragmentArrayProvider;

import java.util.ArrayList;

/**
 * Supplies the pages of the home screen's pager from a list, in list order.
 */
public class HomeFragmentPagerProvider extends FragmentArrayProvider {

    /**
     * A provider of the given pages.
     */
    public HomeFragmentPagerProvider(ArrayList<ViewPagerItemFragment> fragments) {
        super(fragments);
    }
}
