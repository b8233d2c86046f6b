/*
 * Tab-strip side of a tab pair. onCreateView builds the view through the subclass, creates the
 * TabLogic class it names, and gives the logic this host and the fragment arguments. It then
 * routes each tab view's click to the logic as an index. Unlike the content fragment, switchTab
 * always calls doSwitchTab.
 */
package com.iflytek.libframework.templates.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.libframework.templates.BaseFragment;

import java.util.List;

/**
 * 中间显示TAB切换的Fragment
 */
public abstract class AbstractTabHostFragment extends BaseFragment implements TabHostController {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = doCreateView(inflater, container, savedInstanceState);

		Class<? extends TabLogic> logicClass = getLogicClass();
		// A null class makes onCreateView throw.
		if (logicClass == null) {
			throw new RuntimeException("getLogicClass()不能返回空");
		}

		try {
			// Needs an accessible no-argument constructor; any failure is rethrown as a
			// RuntimeException.
			busiLogic = logicClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("实例化逻辑出错:" + e.toString());
		}
		// The host is set before initArguments so the logic can use it while it sets itself up.
		busiLogic.setTabHost(this);
		// Null when no arguments were set on the fragment.
		Bundle arguments = getArguments();
		// 初始化参数
		busiLogic.initArguments(arguments);

		// Called after doCreateView, since the tab views come from the inflated view.
		List<View> tabViews = getTabViews();
		initTabLogicClick(tabViews);

		return view;
	}

	public void initTabLogicClick(List<View> tabViews) {
		// 顺序对应
		if (ArrayUtil.isNotEmpty(tabViews)) {
			int i = 0;
			for (View view : tabViews) {
				// Index is the view's position in the list, starting at 0.
				final int curTabIndex = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// busiLogic is only set in onCreateView, so listeners wired before it
						// would fail on click.
						busiLogic.onClickTab(curTabIndex);
					}
				});
				++i;
			}
		}
	}

	protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract Class<? extends TabLogic> getLogicClass();

	/**
	 * Replaced by a new instance each time onCreateView runs.
	 */
	private TabLogic busiLogic;

	/**
	 * 返回TAB的view，用于设置点击事件，顺序对应TAB下标
	 */
	protected abstract List<View> getTabViews();

	/**
	 * 关联的TAB内容切换器
	 */
	private TabSwitcher tabContentSwitcher;

	public final void setRelateTabSwitcher(TabSwitcher relateTabSwitcher) {
		tabContentSwitcher = relateTabSwitcher;
	}

	public final TabSwitcher getRelateTabSwitcher() {
		return tabContentSwitcher;
	}

	private int curTabIndex = 0;

	@Override
	public final void switchTab(int tabIndex) {
		// Called even when the index is unchanged.
		doSwitchTab(tabIndex);
		curTabIndex = tabIndex;
	}

	@Override
	public final int getCurTabIndex() {
		return curTabIndex;
	}

	protected abstract void doSwitchTab(int tabIndex);

}
