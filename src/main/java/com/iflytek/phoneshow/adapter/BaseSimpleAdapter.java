/*
 * Generic list adapter that binds each data element to a SimpleCacheItem class registered per view
 * id. addItemHolder must be called at least once before getView. Each registration maps an id to a
 * view type index, to an item class with its init args, and to a pool of built items. For each
 * position, getCacheViewId takes the id from SimpleCacheViewId data, or uses 0, and leaves the
 * choice in shared fields that getView and createObj then read, so it must run first. Every bind
 * is recorded per item, so notifyDataSetChanged(Object) and notifyVidibleData can rebind cached
 * items without a full list refresh.
 */
package com.iflytek.phoneshow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.utility.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class BaseSimpleAdapter extends BaseAdapter {
    private SimpleCacheItem item;
    private LayoutInflater inflater;
    /**
     * Each item maps to its latest bound data and position; a later bind of the same item
     * overwrites the entry.
     */
    private Hashtable<SimpleCacheItem, Object> cacheItemAndData;
    private Hashtable<SimpleCacheItem, Integer> cacheItemAndPosition;
    private Object itemData;
    private SparseArray<ItemView> items = new SparseArray<ItemView>();

    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> types = new SparseArray<Integer>();

    private Object cacheTag;
    private ItemView holder;
    private List<CacheItem> objs;
    private SparseArray<List<CacheItem>> allItems = new SparseArray<List<CacheItem>>();
    private List<?> datas;
    private int typeSize = 0;
    private String mLoc, mLocN, mLocId;

    public BaseSimpleAdapter(Context activity, List<?> datas, String loc, String locN, String locId) {
        this.datas = datas;
        inflater = LayoutInflater.from(activity);
        cacheItemAndData = new Hashtable<SimpleCacheItem, Object>();
        cacheItemAndPosition = new Hashtable<SimpleCacheItem, Integer>();
        this.mLoc = loc;
        this.mLocN = locN;
        this.mLocId = locId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= datas.size() ? null : datas.get(position);
    }

    /**
     * Registers under id 0 with no init args, replacing any earlier id 0 class.
     */
    public void addItemHolder(Class<? extends SimpleCacheItem> item) {
        allItems.put(0, new ArrayList<CacheItem>());
        types.put(0, types.size());
        items.put(0, new ItemView(item, null));
        typeSize = types.size();
    }

    public void addItemHolder(Class<? extends SimpleCacheItem> item, Object... obj) {
        addItemHolder(0, item, obj);
    }

    public void addItemHolder(int id, Class<? extends SimpleCacheItem> item, Object... obj) {
        allItems.put(id, new ArrayList<CacheItem>());
        // The type index is the count of ids registered so far: registering id 0 and then id 5
        // gives types 0 and 1, and typeSize 2.
        types.put(id, types.size());
        items.put(id, new ItemView(item, obj));
        typeSize = types.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int cacheViewId;

    @Override
    public int getItemViewType(int position) {
        // Every id returned by SimpleCacheViewId data must be registered, or types.get returns
        // null and unboxing throws.
        itemData = datas.get(position);
        getCacheViewId();
        return types.get(cacheViewId);
    }

    public int getViewTypeCount() {
        // A list needs at least one view type, so an adapter with no registrations reports 1.
        return typeSize == 0 ? 1 : typeSize;
    }

    private void getCacheViewId() {
        if (itemData instanceof SimpleCacheViewId) {
            cacheViewId = ((SimpleCacheViewId) itemData).getViewId();
            holder = items.get(cacheViewId);
        } else {
            cacheViewId = 0;
            holder = items.get(cacheViewId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemData = datas.get(position);
        getCacheViewId();
        View v;
        if (typeSize == 0)
            throw new RuntimeException("少要有一个SimpleCacheItem");
        // A recycled view is reused only if its tag is an instance of the class registered for
        // this row's id; otherwise a view is taken from the pool or built.
        if (convertView != null) {
            cacheTag = convertView.getTag();
            if (holder.cacheItem.isInstance(cacheTag)) {
                item = (SimpleCacheItem) cacheTag;
            } else {
                v = createObj();
                convertView = v;
                convertView.setTag(item);
            }
        } else {
            v = createObj();
            convertView = v;
            convertView.setTag(item);
        }

        item.refreshItem(itemData, position, datas.size());
        // Hashtable rejects null values, so a null data element throws here.
        cacheItemAndData.put(item, itemData);
        cacheItemAndPosition.put(item, position);
        return convertView;
    }

    private View createObj() {
        View view;
        // With more than one registered id, a pooled view that has no parent and no window is
        // reused before a new one is built.
        if (items.size() > 1) {
            // Pools are kept per id, and objs is assigned and searched only when more than one id
            // is registered.
            objs = allItems.get(cacheViewId);
            for (CacheItem i : objs) {
                if (i.bindView.getParent() == null && i.bindView.getWindowToken() == null) {
                    item = i.cacheItem;
                    view = i.bindView;
                    return view;
                }
            }
        }
        try {
            // Items are built by reflection, so each registered class needs an accessible
            // no-argument constructor.
            item = (SimpleCacheItem) holder.cacheItem.newInstance();
            item.initObj(holder.args);

            // Location info is passed only when both loc and locN are non-empty; locId may be
            // empty.
            if (StringUtils.isNotEmpty(mLoc) && StringUtils.isNotEmpty(mLocN)) {
                item.setLocInfo(mLoc, mLocN, mLocId);
            }
            if (item instanceof SimpleCacheAdapter) {
                ((SimpleCacheAdapter) item).adapter(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view = inflater.inflate(item.layoutId(), null);
        item.inflateUI(view);
        // The new item and its view join the current id's pool for later reuse.
        if (objs != null) {
            objs.add(new CacheItem(item, view));
        }
        return view;
    }

    /**
     * 描述：刷新绑定到该数据的条目
     * <p/>
     *
     * @param data 要刷新的数据
     */
    public void notifyDataSetChanged(Object data) {
        // Overload of the list refresh: only items whose last bound data equals data are refreshed
        // in place, at their recorded position. A null data does nothing, and the list itself is
        // not told to redraw.
        if (data != null) {
            Set<Entry<SimpleCacheItem, Object>> entrys = cacheItemAndData.entrySet();
            for (Entry<SimpleCacheItem, Object> entry : entrys) {
                SimpleCacheItem key = entry.getKey();
                Object value = entry.getValue();
                if (value.equals(data)) {
                    key.refreshItem(data, cacheItemAndPosition.get(key), datas.size());
                }
            }
        }
    }

    /**
     * Passes each SimpleRefreshItem its last bound data and position; other items are skipped.
     */
    public void notifyVidibleData() {
        Set<Entry<SimpleCacheItem, Object>> entrys = cacheItemAndData.entrySet();
        SimpleCacheItem key;
        for (Entry<SimpleCacheItem, Object> entry : entrys) {
            key = entry.getKey();
            if (key instanceof SimpleRefreshItem) {
                ((SimpleRefreshItem) key).refreshVisibleItem(entry.getValue(),
                        cacheItemAndPosition
                        .get(key), datas.size());
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * 描述：清空之前的数据
     */
    public void cleanData() {
        // Only registrations and caches are cleared; datas stays, so addItemHolder must run again
        // before views are requested.
        items.clear();
        types.clear();
        allItems.clear();
        cacheItemAndData.clear();
        cacheItemAndPosition.clear();
    }

    private static class ItemView {
        public Object[] args;
        public Class<?> cacheItem;

        public ItemView(Class<?> cacheItem, Object[] args) {
            this.cacheItem = cacheItem;
            this.args = args;
        }
    }

    private static class CacheItem {
        public View bindView;
        public SimpleCacheItem cacheItem;

        public CacheItem(SimpleCacheItem item, View bindView) {
            this.cacheItem = item;
            this.bindView = bindView;
        }
    }
}
