/*
 * ViewPager whose paging by touch stays off until setCanScroll(true) is called. While it is off,
 * the pager neither intercepts nor consumes touches, so its children still receive them.
 * Programmatic page changes are unaffected.
 */
package com.iflytek.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否左右滑动的ViewPager
 * 
 */
public class SViewPager extends ViewPager {
	boolean canScroll = false;

	public SViewPager(Context context) {
		super(context);
	}

	public SViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override  
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
	    if (this.canScroll)
	    {
	        try
	        {
	        	ret = super.onInterceptTouchEvent(ev);
	        }
	        catch (IllegalArgumentException e)
	        {
	        	// An IllegalArgumentException from the superclass is printed, and the event is
	        	// then not intercepted.
	        	e.printStackTrace();
	        }
	    }
	    return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    if (this.canScroll)
	    {
	        return super.onTouchEvent(ev);
	    }
	    return false;
	}
    
    public void setCanScroll(boolean canScroll){
    	this.canScroll = canScroll;
    }
}
