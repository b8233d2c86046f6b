/*
 * Activity showing one TabFragment in R.id.activity_root. The subclass chooses the tab mode and
 * the tab host and tab content fragment classes, which are stored on the fragment before it is
 * committed.
 */
package com.iflytek.libframework.templates.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.libframework.memleak.LifeCircleLogActivity;
import com.iflytek.libframework.templates.tab.viewpager.TabFragment;
import com.iflytek.libkuyinframework.R;

/**
 * 组装ViewPager和TabHost的活动框架
 */
public abstract class AbstractTabActivity extends LifeCircleLogActivity {
	private FragmentManager fragmentManager;

	private TabFragment tabFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain R.id.activity_root, the transaction's container.
		setContentView(R.layout.fragment);

		// 1. 实例化TabFragment
		fragmentManager = getSupportFragmentManager();
		tabFragment = new TabFragment();

		// 2. 启动参数传递给TabFragment
		Bundle extraArg = getIntent().getBundleExtra("arguments");
		tabFragment.setArguments(extraArg);

		// 3. 根据TabStyle初始化不同的tabFragment
		{
			TabFragment curModel = tabFragment;

			int mode = getTabMode();
			// Only 1 or 2 is accepted; any other value, such as 0, makes onCreate throw.
			if (mode == 2 || mode == 1) {
				curModel.tabStyle = mode;
			} else {
				throw new RuntimeException("getTabMode返回出错,必须是1或者2");
			}

			curModel.tabHostClass = getTabHostClass();
			curModel.tabContentClass = getTabContentClass();
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.activity_root, tabFragment);
		// Does not throw if the activity state is already saved, but then the transaction can be
		// lost.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 返回1或2
	 */
	protected abstract int getTabMode();

	/**
	 * TAB区域Fragment
	 */
	protected abstract Class<? extends AbstractTabHostFragment> getTabHostClass();

	/**
	 * 子页面区域Fragment
	 */
	protected abstract Class<? extends AbstractTabContentFragment> getTabContentClass();
}
