package com.iflytek.libframework.templates.tab;

/**
 * The fragment that holds a tab host and asks it, through TabHostController.queryTabCount, how
 * many tabs it has.
 */
public interface TabSource {
}
