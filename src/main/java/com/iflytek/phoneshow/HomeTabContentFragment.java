/*
 * View-pager content fragment for the two home pages, a square page and a user page, which
 * HomeFragmentPagerProvider supplies in that order. onCreate registers a receiver on the host
 * activity and onDestroy unregisters it. A broadcast with the home_setviewpager_current action
 * moves the pager back to the first page. Page events go to a new HomePagerLogic.
 */
package com.iflytek.phoneshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.iflytek.libframework.templates.tab.viewpager.AbstractViewPagerTabContentFragment;
import com.iflytek.libframework.templates.tab.viewpager.IViewPagerLogic;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phoneshow.fragments.HomeFragmentPagerProvider;
import com.iflytek.phoneshow.fragments.SquareFragmet;
import com.iflytek.phoneshow.user.UserFragment;

import java.util.ArrayList;

public class HomeTabContentFragment extends AbstractViewPagerTabContentFragment {

    public static final String ACTION_CHANGE_VIEWPARE = "home_setviewpager_current";

    private SquareFragmet squareFragmet;

    private UserFragment mineFragmet;

    private ArrayList<ViewPagerItemFragment> fragments;

    private FragmentTransaction transaction;

    private PageReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<ViewPagerItemFragment>();

        squareFragmet = new SquareFragmet();

        mineFragmet = new UserFragment();

        // List order fixes the page indices: the square page is index 0 and the user page is index
        // 1, which is what setCurrentItem(0) in the receiver relies on.
        fragments.add(squareFragmet);

        fragments.add(mineFragmet);

        setPagerProvider(new HomeFragmentPagerProvider(fragments));

        mReceiver = new PageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_VIEWPARE);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // mReceiver is set to null after unregistering, so a second onDestroy pass does not
            // unregister it again.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected IViewPagerLogic getViewPagerLogic() {
        return new HomePagerLogic();
    }

    private class PageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_CHANGE_VIEWPARE.equalsIgnoreCase(intent.getAction())) {
                viewPager.setCurrentItem(0);
            }
        }
    }
}
