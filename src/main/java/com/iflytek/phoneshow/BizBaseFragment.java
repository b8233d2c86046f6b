/*
 * Abstract fragment base that inflates its layout once and hands back the same view on later
 * onCreateView calls. On first creation it inflates onGetLayoutId(), calls restoreState if a saved
 * bundle exists, then runs onInit1Views, onInit2Params and onInit3Listeners in that order. The
 * activity from onAttach is cached as the context, so getContext, getParentActivity and
 * runOnUiThread can still answer when getActivity() is null.
 */
package com.iflytek.phoneshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.libframework.templates.BaseFragment;

public abstract class BizBaseFragment extends BaseFragment {

    protected Object[] mData;

    protected Dialog mDialog;

    protected String mTag = this.getClass().getSimpleName();

    private Activity mActivity;

    private Context mContext;

    private LayoutInflater mLnflater;

    private View mView;

    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        mActivity = activity;
    }

    // you need to overwrite this method
    protected abstract int onGetLayoutId();

    protected abstract void onInit1Views();

    protected abstract void onInit2Params();

    protected abstract void onInit3Listeners();

    @Override
    public View getView() {
        return mView;
    }

    protected void restoreState(Bundle savedInstanceState) {
        // nothing
    }

    public FragmentActivity getParentActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            return (FragmentActivity) activity;
        }

        // Falls back to the context cached in onAttach, cast to FragmentActivity; the result is
        // null if onAttach has not run.
        return (FragmentActivity) mContext;
    }

    @Override
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        }

        Activity activity = getActivity();
        if (activity != null) {
            mContext = activity;
            return mContext;
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLnflater = inflater;

        // With no activity and no view yet, nothing is inflated, the hooks do not run and null is
        // returned.
        if (mView == null && getActivity() != null) {
            mView = inflater.inflate(onGetLayoutId(), container, false);

            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }

            onInit1Views();
            onInit2Params();
            onInit3Listeners();
        } else if (mView != null) {
            // The cached view may still belong to the previous container; detaching it first
            // avoids the IllegalStateException Android throws when a view that already has a
            // parent is added again.
            ViewGroup vg = (ViewGroup) mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        }

        return mView;
    }

    protected LayoutInflater getInflater() {
        return mLnflater;
    }

    /**
     * Unchecked cast to whatever type the caller expects; the result is null until the view is
     * inflated.
     */
    @SuppressWarnings("unchecked")
    public <T> T findViewById(int id) {
        if (mView != null) {
            return (T) (mView.findViewById(id));
        } else {
            return null;
        }
    }

    public Object[] getmData() {
        return mData;
    }

    public void setmData(Object... data) {
        this.mData = data;
    }

    /**
     * Without a parent activity, the runnable is posted to a main-looper Handler, so it still runs
     * on the main thread.
     */
    public void runOnUiThread(Runnable r) {
        Activity activity = getParentActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(r);
        }
    }
}
