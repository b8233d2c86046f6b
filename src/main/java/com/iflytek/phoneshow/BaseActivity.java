/*
 * Generic host activity that builds an ActivityDelegate from the class name in the
 * "activityClassMode" extra and forwards lifecycle callbacks to it, mostly before calling super.
 * Live hosts are kept in a static list in creation order, which finishOtherActivities walks to
 * close pages opened after a given delegate. onResume and onPause also report page start and end
 * to an optional analytics class reached through reflection, keyed by the delegate's class name.
 * The static start helpers put the delegate name into the intent and target this class.
 */
package com.iflytek.phoneshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.iflytek.phoneshow.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity控制容器，注意重写其它回调方法是必须调用super方法
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Hosts in onCreate order. A host is added after its delegate's onCreate and removed in
	 * onDestroy or by finishOtherActivities.
	 */
	static List<BaseActivity> activityStack = new ArrayList<BaseActivity>();
	
	private ActivityDelegate delegate;
	
    /**
     * 开启页面统计功能
     */
	private static boolean flowerEnabled = true;
	/**
	 * Shared by all hosts in the process. openPageMode is sent only once, and once flowerEnabled
	 * is cleared by a failed reflective call, all further reporting stops.
	 */
	private static boolean pageModeOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String className = getIntent().getStringExtra("activityClassMode");
		try {
			// The delegate needs a public no-argument constructor. Any of the caught reflection
			// failures leaves delegate null and ends in the RuntimeException below.
			delegate = (ActivityDelegate) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(delegate == null)
			throw new RuntimeException("请实现activityClassMode!");
		// attach runs before super.onCreate, so the delegate already has its host when the
		// framework's onCreate runs.
		delegate.attach(this);
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState);
		activityStack.add(this);
	}
	
	/**
	 * 关闭栈中位于指定代理类页面之后的所有页面
	 */
	public static void finishOtherActivities(Class<? extends ActivityDelegate> cls){
		// Matches hosts by delegate class name and closes every later host except those with the
		// same delegate. For stack A, B, C, D with cls of B, hosts C and D are finished and
		// removed, and A stays. With no match, nothing is closed.
		if(cls==null)return;
		Iterator<BaseActivity> o = activityStack.iterator();
		boolean isFound = false;
		while(o.hasNext()){
			BaseActivity a = o.next();
			if(a.delegate.getClass().getName().equals(cls.getName())){
				isFound = true;
				continue;
			}
			if(isFound){
				a.finish();
				// Removing through the iterator avoids a ConcurrentModificationException. The
				// later remove in onDestroy then finds nothing.
				o.remove();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
		activityStack.remove(this);
	}
	
	@Override
	protected void onStart() {
		delegate.onStart();
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		delegate.onRestart();
		super.onRestart();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the delegate alone decides whether back closes the page.
		delegate.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		delegate.onResume();
		super.onResume();
		String name = delegate.getClass().getName();
		
		if(flowerEnabled)
		{
			try {
				// Page mode is switched on once per process, before the first page start is
				// reported.
				if (!pageModeOpened) {
					ReflectUtils.invokeStatic("com.iflytek.sunflower.FlowerCollector", "openPageMode", new Class[] { Boolean.class }, new Object[]{Boolean.valueOf(true)});
					pageModeOpened =  true;
				}
				ReflectUtils.invokeStatic("com.iflytek.sunflower.FlowerCollector", "onResume", new Class[] { Context.class }, new Object[]{this});
				// Pages are named by delegate class, since every page shares the BaseActivity
				// class.
				ReflectUtils.invokeStatic("com.iflytek.sunflower.FlowerCollector", "onPageStart", new Class[] { String.class }, new Object[]{delegate.getClass().getName()});
				flowerEnabled =  true;
			}
			catch (Exception localException)
			{
				// Any exception turns reporting off for every host for the rest of the process.
				flowerEnabled =  false;
			}
		}
	}
	
	public ActivityDelegate getDelegate() {
		return delegate;
	}
	
	@Override
	protected void onPause() {
		delegate.onPause();
		super.onPause();		
		if(flowerEnabled)
		{
			try {
				ReflectUtils.invokeStatic("com.iflytek.sunflower.FlowerCollector", "onPause", new Class[] { Context.class }, new Object[]{this});
				ReflectUtils.invokeStatic("com.iflytek.sunflower.FlowerCollector", "onPageEnd", new Class[] { String.class }, new Object[]{delegate.getClass().getName()});
				flowerEnabled =  true;
			}
			catch (Exception localException)
			{
				flowerEnabled =  false;
			}
		}
	}
	
	@Override
	protected void onStop() {
		delegate.onStop();
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		delegate.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		delegate.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		delegate.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 将结果传递给代理类
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		delegate.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseActivity
	 */
	public static void start(Context caller, Class<? extends ActivityDelegate> cls) {
		start(caller, new Intent(), cls.getName());
	}
	
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseActivity
	 */
	public static void start(Context caller, Intent intent, Class<? extends ActivityDelegate> cls) {
		start(caller, intent, cls.getName());
	}
	
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseActivity
	 */
	public static void start(Context caller, Intent intent, String classModel) {
		intent.putExtra("activityClassMode", classModel);
		intent.setClass(caller, BaseActivity.class);
		// setFlags replaces any flags the caller put on the intent. NEW_TASK lets a non-Activity
		// context start the page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		caller.startActivity(intent);
	}
	
	/**
	 * 此方式开启的Activity是利用ActivityDelegate代理的，必须使用自己特定意图的Activity容器： BaseActivity
	 */
	public static void startForResult(Activity caller, Intent intent, Class<? extends ActivityDelegate> cls, int requestCode){
		intent.putExtra("activityClassMode", cls.getName());
		intent.setClass(caller, BaseActivity.class);
		// Existing flags are kept and NEW_TASK is not added here, so the result is delivered to
		// the calling Activity.
		caller.startActivityForResult(intent, requestCode);
	}
}
