/*
 * Builds the home screen from a tab host fragment and a tab content fragment that are linked to
 * each other as tab switchers. onCreate inflates the tabdown layout without a parent. It then
 * places the content fragment in tabcontent and the host in tabhost, using the fragment manager
 * that holds this fragment. onCreateView only returns that prebuilt root.
 */
package com.iflytek.phoneshow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.libframework.templates.tab.AbstractTabContentFragment;
import com.iflytek.libframework.templates.tab.AbstractTabHostFragment;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phresanduser.R;

public class HomeTabFragment extends ViewPagerItemFragment {

    private final static String TAG = "TabFragment";

    private ViewGroup rootView;

    private AbstractTabHostFragment tabHostFragment;

    private AbstractTabContentFragment tabContentFragment;

    private FragmentManager fragmentManager;

    private int tabCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root is inflated in onCreate rather than in onCreateView, so every onCreateView call
        // returns the same view.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tabdown, null);
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tabHostFragment == null) {
            tabHostFragment = new HomeTabHostFragment();
            tabContentFragment = new HomeTabContentFragment();
            // Each side gets the other as its switcher: a tap on the host can switch content
            // pages, and page logic on the content side can query the host's current tab.
            tabHostFragment.setRelateTabSwitcher(tabContentFragment);
            tabContentFragment.setRelateTabSwitcher(tabHostFragment);
            rootView.findViewById(R.id.tabhost);
            transaction.replace(R.id.tabcontent, tabContentFragment);
            transaction.replace(R.id.tabhost, tabHostFragment);
        } else {
            transaction.show(tabContentFragment);
            transaction.show(tabHostFragment);
        }
        transaction.commitAllowingStateLoss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
}
