/*
 * Fragment base that inflates its layout once, caches the root view and reuses it on later
 * onCreateView calls. On the first creation it runs a fixed setup sequence. It remembers the
 * attaching Activity so that a context stays available when getActivity returns null.
 */
package com.iflytek.phoneshow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

/** 
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
	
	private Context attachedContext;
	
	protected String tag = this.getClass().getSimpleName();
	/** 配置回调类的参数 */
	protected Object[] params;
	/** 唯一的根视图控件 */
	private View rootView;
	/** 加载器 */
	private LayoutInflater layoutInflater;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachedContext = activity;
	}
	
	/**
	 * 获取当前Fragment所关联的宿主活动
	 */
	public FragmentActivity getHostActivity(){
		FragmentActivity a = getActivity();
		// Falls back to the Activity saved in onAttach. The cast assumes that Activity is a
		// FragmentActivity.
		return a==null?(FragmentActivity)attachedContext:a;
	}
	
	/**
	 * 获取一个安全的上下文，一般情况下，建议使用getHostActivity()
	 */
	public Context getSafeContext(){
		// Caches getActivity into attachedContext when onAttach has not set it. Returns null only
		// when neither exists.
		if(attachedContext != null){
			return attachedContext;
		}else{
			FragmentActivity a = getActivity();
			if(a!=null){
				attachedContext = a;
				return attachedContext;
			}
		}
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		// On first creation the order is: inflate, onPreInit only when saved state exists, view
		// injection, then initViews, initData and bindListeners. Returns null when there is no
		// activity and no cached view.
		if(rootView==null&&getActivity()!=null){
			this.rootView = inflater.inflate(getLayoutId(), container, false);
			if(savedInstanceState!=null){
				onPreInit(savedInstanceState);
			}
			ViewUtils.inject(this, rootView);
			initViews();
			initData();
			bindListeners();
		}else if(rootView != null){
			ViewGroup parent = (ViewGroup)rootView.getParent();
			// A cached view still attached to its old container must be detached first, because
			// Android rejects adding a view that already has a parent.
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@SuppressWarnings("unused")
	protected void onPreInit(Bundle s){
		
	}
	
	protected abstract int getLayoutId();
	
	protected abstract void initViews();
	
	protected abstract void initData();
	
	protected abstract void bindListeners();

    /**
     * 查找当前Fragment的布局中的控件，当然也可以用注解抽取
     */
    @SuppressWarnings("unchecked")
    public <T> T findView(int id){
        // Returns null before the first successful onCreateView. A wrong T fails with a
        // ClassCastException at the caller's assignment.
        if(rootView!=null){
        	return (T)rootView.findViewById(id);
        }else{
        	return null;
        }
    }

    /** 获取回调类的参数 */
    public Object[] getParams() {
        return params;
    }
    
    /** 设置回调类的参数 */
    public void setParams(Object... params) {
        this.params = params;
    }
}
