/*
 * PagerAdapter base that owns a ViewRecycler set up for a single view type. One SparseArray serves
 * as both currentScrap and scrapViews[0]. Subclasses go through the public no-argument
 * constructor, which creates the recycler.
 */
package com.iflytek.views;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;

/**
 * 可回收页面视图的PagerAdapter.
 * 
 */
abstract public class RecyclingPagerAdapter extends PagerAdapter {

    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    /**
     * One view type; currentScrap and scrapViews[0] are the same cache.
     */
    private RecyclingPagerAdapter(ViewRecycler recycler){
        this.recycler = recycler;
        // 初始化为单一视图类型的回收缓存
        SparseArray[] scrapViews = new SparseArray[1];
        for (int i = 0; i <= 0; i++) {
            scrapViews[0] = new SparseArray<>();
        }
        recycler.viewTypeCount = 1;
        recycler.currentScrap = scrapViews[0];
        recycler.scrapViews = scrapViews;
    }

}
