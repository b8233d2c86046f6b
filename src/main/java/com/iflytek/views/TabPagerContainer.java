package com.iflytek.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tab的容器
 */
public interface TabPagerContainer {
	/**
	 * 选中某个标签
	 */
	void selectItem(int item);
	/**
	 * 平滑地选中某个标签
	 * @param item 标签索引
	 * @param notifyListener 是否通知监听器
	 */
	void selectItemSmooth(int item, boolean notifyListener);

	/**
	 * 获取之前选中的标签
	 */
	int getPreSelectItem();
	/**
	 * 页面滚动事件
	 * @param position 当前位置
	 * @param offset 偏移量
	 * @param offsetPixels 偏移的像素值
	 */
	void onScrolled(int position, float offset, int offsetPixels);
	/**
	 * 设置适配器
	 */
	void setAdapter(TabAdapter adapter);
	/**
	 * 设置是否可点击
	 */
	void setItemClickable(boolean clickable);
	/**
	 * 设置当前页面切换事件
	 */
	void setOnItemSelectListener(OnItemSelectListener listener);
	/** 标签选中监听 */
	interface OnItemSelectListener {
		/**
		 * 切换事件
		 * @param view 改变的View
		 * @param selected 对象被选中的索引值，如选中/取消选中的索引
		 * @param selectEvent 选中事件
		 */
		void onItemSelected(View view, int selected, int selectEvent);
	}
	/** 页面状态监听 */
	interface OnPageStateListener {}
	
	/** 适配器 */
	abstract class TabAdapter {
		// 已注册的观察者
		private Set<AdapterObserver> mObservable = new LinkedHashSet<AdapterObserver>(2);

		public abstract int getCount();
		public abstract View getView(int position, View convertView, ViewGroup parent);

		/**
		 * 让所有注册进来的Observer，执行onChanged方法
		 */
		public final void notifyDataSetChanged() {
			// Registering or unregistering from inside onChanged modifies the set during iteration
			// and throws ConcurrentModificationException.
			for(AdapterObserver r : mObservable) {
				r.onChanged();
			}
		}

		/** 观察者注册 */
		public final void registerObserver(AdapterObserver observer) {
			mObservable.add(observer);
		}

		/** 观察者取消注册 */
		public final void unregisterObserver(AdapterObserver observer) {
			// Removing an observer that was never registered does nothing.
			mObservable.remove(observer);
		}
	}
	
	/** 观察者 */
	interface AdapterObserver {
		/**令数据观察者执行onChanged方法*/
		void onChanged();
	}
}
