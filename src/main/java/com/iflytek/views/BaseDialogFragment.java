/*
 * Shows the dialog fragment by adding it to the given transaction and committing with
 * commitAllowingStateLoss, so showing after the host's state is saved does not throw. Around the
 * commit it sets DialogFragment's private mDismissed, mShownByMe, mViewDestroyed and mBackStackId
 * fields by reflection, as the framework's own show does. A field that cannot be set is skipped
 * silently.
 */
package com.iflytek.views;

import android.app.DialogFragment;
import android.app.FragmentTransaction;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		try {
			Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
			mDismissed.setAccessible(true);
			mDismissed.set(this, false);
		} catch (Exception ex) {
		}
		
		try {
			Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
			mShownByMe.setAccessible(true);
			mShownByMe.set(this, true);
		} catch (Exception ex) {
		}
		
		transaction.add(this, tag);
		
		try {
			Field mViewDestroyed = DialogFragment.class.getDeclaredField("mViewDestroyed");
			mViewDestroyed.setAccessible(true);
			mViewDestroyed.set(this, false);
		} catch (Exception ex) {
		}
		
		int backStackId = transaction.commitAllowingStateLoss();
		
		try {
			Field mBackStackId = DialogFragment.class.getDeclaredField("mBackStackId");
			mBackStackId.setAccessible(true);
			mBackStackId.set(this, backStackId);
		} catch (Exception exx) {
		}
		return backStackId;
	}
}
