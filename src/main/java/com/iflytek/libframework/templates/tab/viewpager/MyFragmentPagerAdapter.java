/*
 * A PagerAdapter that keeps a given list of fragments in a FragmentManager under tags made from
 * their positions, and attaches or detaches them as the ViewPager asks. The constructor first
 * removes any fragments already registered under those tags. instantiateItem and destroyItem queue
 * their add, attach and detach steps on one shared transaction, which finishUpdate commits and
 * runs at once. setPrimaryItem gives menu visibility and the user-visible hint only to the current
 * page, and no pager state is saved.
 */
package com.iflytek.libframework.templates.tab.viewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment primaryFragment = null;
    /**
     * Visible within the package. Every tag includes it between fixed text and the position.
     */
    String tagPrefix;
    ArrayList<ViewPagerItemFragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<ViewPagerItemFragment> fragments) { 
        this.fragmentManager = fm;
        this.fragments = fragments;
        for(int i = 0; i< this.fragments.size(); ++i){
        	Fragment frag = fragmentManager.findFragmentByTag(makeFragmentTag(i));
            if(frag != null){
            	 if (currentTransaction == null) {
            		 currentTransaction = fragmentManager.beginTransaction();
            	 }
            	currentTransaction.remove(frag);
            }
        }
        if (currentTransaction != null) {  	
	        // The removals run right away, so no tagged fragment is left when the pager first asks
	        // for items.
	        currentTransaction.commitAllowingStateLoss();  
	        currentTransaction = null;  
	        fragmentManager.executePendingTransactions();
	        }
        
    }
    
    @Override 
    public void startUpdate(ViewGroup container) {
    }  
    @Override 
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) { 
            currentTransaction =  fragmentManager.beginTransaction();
        }
        final long itemId = position;
        // Do we already have this fragment?
        String tag = makeFragmentTag(itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment already registered under the position tag, such as one detached earlier by
        // destroyItem, is reattached instead of being added again.
        if (fragment != null) {
        	
            currentTransaction.attach(fragment);
        } else {
        	if(fragments == null) {
        		fragment = null;
        	} else {
        		// If no fragment is registered under the tag, the list element at this position is
        		// added into the pager's container under that tag.
        		fragment =  fragments.get(position);
        	}
            currentTransaction.add(container.getId(),
                    fragment,
                    
                    makeFragmentTag(itemId)); 
        }
        // Each new or reattached page other than the current primary starts with its menu and
        // user-visible hint off; setPrimaryItem turns them on for the page being shown.
        if (fragment != primaryFragment) {  
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }                                 
        return fragment; 
    } 
    @Override 
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment registered under its tag, so a later instantiateItem for
        // the same position finds it and reattaches it.
        currentTransaction.detach((Fragment)object);
    } 
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {  
        Fragment fragment = (Fragment)object; 
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            } 
            primaryFragment = fragment;
        }
    } 
    @Override 
    public void finishUpdate(ViewGroup container) {  
        if (currentTransaction != null) { 
            currentTransaction.commitAllowingStateLoss(); 
            currentTransaction = null;
            // Running the pending operations now puts the fragments' views in place right after
            // each update.
            fragmentManager.executePendingTransactions();
        }
    } 
    @Override 
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
    @Override 
    public Parcelable saveState() {
        return null;
    }
    @Override 
    public void restoreState(Parcelable state, ClassLoader loader) {}
    
    /**
     * For example, tagPrefix "a" and item 2 give "android:switcher:a:2".
     */
    private String makeFragmentTag(long itemId){
    	return "android:switcher:" + tagPrefix + ":" + itemId;
    }

	@Override
	public int getCount() {
		return fragments == null ? 0 :fragments.size();
	}
}
