/*
 * Declares fields for per-type scrap views and unused views; no methods use them.
 */
package com.iflytek.views;

import android.util.SparseArray;
import android.view.View;

/**回收器类，provides the ability to recycle views*/
public final class ViewRecycler {
	int viewTypeCount;
	SparseArray<View>[] scrapViews;
	SparseArray<View> currentScrap;

	private View[] unusedViews = new View[0];
	private int[] viewTypes = new int[0];
}
