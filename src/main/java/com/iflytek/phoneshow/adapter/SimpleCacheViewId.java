package com.iflytek.phoneshow.adapter;

/**
 * Row data that chooses which registered holder of BaseSimpleAdapter shows it.
 */
public interface SimpleCacheViewId {

    /**
     * The id the holder was registered under with addItemHolder.
     */
    int getViewId();
}
