/*
 * A pager page that holds its own tab bar and tab content. It builds both from the classes in
 * tabHostClass and tabContentClass and links each one to the other as its TabSwitcher.
 * onCreateView restores those class names from saved state, creates the two fragments on the main
 * thread, sizes the tab bar and places both fragments in one transaction. onSaveInstanceState
 * writes the names back so a recreated instance builds the same pair. A tabStyle of 1 selects
 * R.layout.tabup, and any other value selects R.layout.tabdown.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.libframework.templates.tab.AbstractTabContentFragment;
import com.iflytek.libframework.templates.tab.AbstractTabHostFragment;
import com.iflytek.libframework.templates.tab.TabSource;
import com.iflytek.libkuyinframework.R;

public class TabFragment extends ViewPagerItemFragment implements TabSource{
	public Class<? extends AbstractTabHostFragment> tabHostClass;
	public Class<? extends AbstractTabContentFragment> tabContentClass;
	public int tabStyle = 1;
	private AbstractTabHostFragment tabHost;
	private AbstractTabContentFragment tabContent;
	private int tabCount;

	private FragmentManager fragmentManager;
	private ViewGroup rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				tabStyle == 1 ? R.layout.tabup : R.layout.tabdown, null);
		if (savedInstanceState != null) {
			// Saved class names override the public fields. A name that fails to load is skipped,
			// and the field keeps its current value.
			String value = savedInstanceState.getString("tabhostclass");
			if (value != null) {
				try {
					tabHostClass = (Class<? extends AbstractTabHostFragment>) Class
							.forName(value);
					Log.d("TTTTT", "load tabHostClass Success");
				} catch (Exception e) {
				}
			}
			value = savedInstanceState.getString("tabcontentclass");
			if (value != null) {
				try {
					tabContentClass = (Class<? extends AbstractTabContentFragment>) Class
							.forName(value);
					Log.d("TTTTT", "load tabContentClass Success");
				} catch (Exception e) {
				}
			}
		}
		// Both getters return instances kept from an earlier call, so building the view again
		// reuses the same host and content fragments.
		tabHost = getTabHost();
		tabContent = getTabContent();
		tabHost.setRelateTabSwitcher(tabContent);
		tabContent.setRelateTabSwitcher(tabHost);

		if (fragmentManager == null)
			fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		View tabhost = rootView.findViewById(R.id.tabhost);
		// A height of zero or less leaves the tab bar container at its layout height.
		int h = tabHost.getTabHeight(inflater.getContext());
		if (h > 0) {
			ViewGroup.LayoutParams params2 = tabhost.getLayoutParams();
			params2.height = h;
			tabhost.setLayoutParams(params2);
		}
		ft.replace(R.id.tabcontent, tabContent);
		ft.replace(R.id.tabhost, tabHost);
		// The commit is allowed to lose state, so it can still run after the activity has saved
		// its state.
		ft.commitAllowingStateLoss();
		// queryTabCount gets this fragment as its TabSource. A negative result is stored as 0.
		tabCount = tabHost.queryTabCount(this);
		if(tabCount < 0){
			tabCount = 0;
			Log.i("TabFragment", "正在请求tab的数量");
		}
		return rootView;
	}

	private AbstractTabHostFragment getTabHost() {
		if (tabHost != null)
			return tabHost;
		// Any failure from newInstance, such as a class with no public no-argument constructor, is
		// thrown again wrapped in a RuntimeException.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("必须在主线程中初始化tabHostFragment");
		}
		Class<? extends AbstractTabHostFragment> cls = tabHostClass;
		if (cls == null)
			throw new RuntimeException("getTabHostClassInfo()不能返回null");
		try {
			tabHost = cls.newInstance();
			// The new host shares this fragment's own arguments; the content fragment gets them
			// the same way.
			tabHost.setArguments(getArguments());
			return tabHost;
		} catch (Exception e) {
			throw new RuntimeException("创建TabHost失败", e);
		}
	}

	private AbstractTabContentFragment getTabContent() {
		if (tabContent != null)
			return tabContent;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("必须在主线程中初始化tabContentFragment");
		}
		Class<? extends AbstractTabContentFragment> cls = tabContentClass;
		if (cls == null)
			throw new RuntimeException("getTabContentClassInfo()不能返回null");
		try {
			tabContent = cls.newInstance();
			tabContent.setArguments(getArguments());
			return tabContent;
		} catch (Exception e) {
			throw new RuntimeException("创建TabContent失败", e);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both class fields must be set by now, because getName is called on each of them.
		outState.putString("tabhostclass", tabHostClass.getName());
		outState.putString("tabcontentclass", tabContentClass.getName());
	};
}
