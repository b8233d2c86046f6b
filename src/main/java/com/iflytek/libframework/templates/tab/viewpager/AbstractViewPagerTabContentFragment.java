/*
 * A tab content fragment that shows its pages in a ViewPager and hands every page event on to a
 * pluggable IViewPagerLogic. onCreate builds the whole view and gets the logic object up front, so
 * onCreateView only returns that view. setPagerProvider has to come after onCreate, since it puts
 * the adapter on viewPager and marks page 0 as entered. Tab clicks arrive through doSwitchTab, and
 * swipes arrive through onPageSelected, which passes the position on to the paired TabSwitcher.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.libframework.templates.tab.AbstractTabContentFragment;
import com.iflytek.libframework.templates.tab.TabSwitcher;
import com.iflytek.libkuyinframework.R;

public abstract class AbstractViewPagerTabContentFragment extends AbstractTabContentFragment implements ViewPager.OnPageChangeListener {
	private MyFragmentPagerAdapter pagerAdapter;
	private IViewPagerLogic viewPagerLogic;
	protected View view;
	protected ViewPager viewPager;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once with no parent and kept in a field, so every onCreateView call
		// returns this same instance.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager, null);
		viewPager = (ViewPager)view.findViewById(R.id.viewpager);
		viewPagerLogic = getViewPagerLogic();
		// The logic gets its holder and the fragment arguments before the pager listener is added,
		// so it is set up before any page event can reach it.
		viewPagerLogic.setHolder(this);
		viewPagerLogic.initArguments(this.getArguments());
		viewPager.addOnPageChangeListener(this);//增加监听
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return view ;
	}
	
	@Override
	public void setPagerProvider(FragmentProvider provider) {
		super.setPagerProvider(provider);
		// The pages become child fragments of this fragment, taken from the provider's list.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentPagerProvider.getList());
		viewPager.setAdapter(pagerAdapter);
		
		// Page 0 is the page shown right after the adapter is set, so it is the one told it has
		// been entered.
		this.fragmentPagerProvider.getFragment(0).onPagerIn();
	}
	
	@Override
	protected void doSwitchTab(int currentTab, int targetIndex) {
		// The page being left gets onPagerOut before the pager moves, and the target page gets
		// onPagerIn after it.
		this.fragmentPagerProvider.getFragment(currentTab).onPagerOut();
		
		viewPager.setCurrentItem(targetIndex);
		this.fragmentPagerProvider.getFragment(targetIndex).onPagerIn();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1,
			int arg2) {
		viewPagerLogic.onPageScrolled(arg0, arg1, arg2);
	}

	/**
	 * After a swipe, the position is recorded as the current index only when a tab switcher is
	 * linked. The logic object is told about the selection either way.
	 */
	public final void onPageSelected(int pos) {
		TabSwitcher tabSwitcher = this.getRelateTabSwitcher();
		if (tabSwitcher != null) {
			tabSwitcher.switchTab(pos);
			this.setCurrentIndex(pos);
		}
		viewPagerLogic.onPageSelected(pos);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		viewPagerLogic.onPageScrollStateChanged(arg0);
	}
	
	public ViewPager getViewPager(){
		return viewPager;
	}
		
	protected abstract IViewPagerLogic getViewPagerLogic();
}
