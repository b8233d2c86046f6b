package com.iflytek.libframework.templates.tab.viewpager.impl;

import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;

/**
 * The provider used when none is given: it has no pages.
 */
public class DefaultPagerProvider extends FragmentArrayProvider {

    public DefaultPagerProvider() {
        super(new ViewPagerItemFragment[0]);
    }
}
