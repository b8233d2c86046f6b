/*
 * Tab behaviour object that receives its host fragment, its arguments and tab clicks.
 */
package com.iflytek.libframework.templates.tab;

import com.iflytek.libframework.templates.ArgumentsInitializer;

public interface TabLogic extends ArgumentsInitializer, TabClickListener {

	public void setTabHost(AbstractTabHostFragment host);
}
