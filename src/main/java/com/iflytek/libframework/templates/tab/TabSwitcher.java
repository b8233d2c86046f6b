/*
 * Tracks the current tab index and switches to another index.
 */
package com.iflytek.libframework.templates.tab;

public interface TabSwitcher {
    public int getCurTabIndex();

    public void switchTab(int PageIndex);
}
