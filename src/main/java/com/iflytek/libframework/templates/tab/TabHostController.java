/*
 * Tab switcher that also reports its tab count per source and its height.
 */
package com.iflytek.libframework.templates.tab;

import android.content.Context;

public interface TabHostController extends TabSwitcher {
	/**
	 * 返回TAB的数量
	 *
	 * @param tabSource 此TAB的来源
	 */
	int queryTabCount(TabSource tabSource);

	int getTabHeight(Context ctx);
}
