/*
 * Tab-click handler that passes a tapped index from the tab host to the switcher linked to it, and
 * switches only when the tapped tab differs from the current one.
 */
package com.iflytek.phoneshow;

import android.os.Bundle;

import com.iflytek.libframework.templates.tab.AbstractTabHostFragment;
import com.iflytek.libframework.templates.tab.TabLogic;
import com.iflytek.libframework.templates.tab.TabSwitcher;

public class HomeTabOnclickLogic implements TabLogic {


	private AbstractTabHostFragment tabHostFragment;
	/**选项卡切换器接口类*/
	private TabSwitcher tabSwitcher;
	@Override
	public void setTabHost(AbstractTabHostFragment relateTabSwitcher) {
		tabHostFragment=relateTabSwitcher;
	}

	@Override
	public void initArguments(Bundle bundle) {
		
	}

	@Override
	public void onClickTab(int index) {
		if(tabHostFragment==null){
			return;
		}
		 // The switcher is taken from the host on the first click and cached for later clicks.
		 if(tabSwitcher==null){
		 tabSwitcher=tabHostFragment.getRelateTabSwitcher();
		 }
		//index是点击的选项卡的下标
		if(index!=tabSwitcher.getCurTabIndex()){
			//调用这个方法会切换相应的Fragment添加到布局文件中
			tabSwitcher.switchTab(index);
		}
	}

}
