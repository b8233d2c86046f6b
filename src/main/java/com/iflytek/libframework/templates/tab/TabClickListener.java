/*
 * Callback taking the zero-based index of a clicked tab view.
 */
package com.iflytek.libframework.templates.tab;

public interface TabClickListener {

	public void onClickTab(int curTabIndex);
}
