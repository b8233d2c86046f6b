/*
 * Keeps named sections in insertion order, each mapped to its list of grid items, along with a
 * name-to-Section index used for lookups. generateDataList flattens this into the list the adapter
 * shows: each header, followed by its items only when it is expanded. The add and remove methods
 * change only the maps, so callers must call notifyDataSetChanged to see the change. The helper
 * also listens for section state changes, so a header toggle stores the new state and rebuilds the
 * list.
 */
package com.iflytek.phoneshow.user.expandablegridlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.iflytek.phoneshow.module.upload.NetShowUploadItem;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedExpandableLayoutHelper implements SectionStateChangeListener {

    /**
     * The LinkedHashMap keeps sections in insertion order, which is the order their headers appear
     * in the grid.
     */
    private LinkedHashMap<Section, ArrayList<SectionItem>> mSectionDataMap;
    /**
     * This list object is shared with the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private ArrayList<Object> mDataArrayList;
    private HashMap<String, Section> mSectionMap;

    private SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
    private Context mContext;

    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ItemClickListener
            itemClickListener, int noOfColumns) {
        this.mContext = context;

        mSectionDataMap = new LinkedHashMap<>();
        mDataArrayList = new ArrayList<>();
        mSectionMap = new HashMap<>();

        // One GridLayoutManager instance goes both to the adapter, which installs its span lookup,
        // and to the RecyclerView.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, noOfColumns);

        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, mDataArrayList, gridLayoutManager,
                itemClickListener, this);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(mSectionedExpandableGridAdapter);

    }

    private void generateDataList() {

        mDataArrayList.clear();

        // For example, an expanded section with 3 items contributes 4 entries (header then items),
        // while a collapsed one contributes only its header.
        for (Map.Entry<Section, ArrayList<SectionItem>> entry : mSectionDataMap.entrySet()) {
            Section key = entry.getKey();
            // The section whose name matches this literal takes its count from the current user's
            // diycnt config value, parsed as a number, instead of from its list size.
            if (key != null && "已同步到云端".equalsIgnoreCase(key.getName())) {
                key.setCount(NumberUtils.parseInt(UserManager.getInstance(mContext).getCurUserSysCfg().diycnt));
            } else if (key != null) {
                key.setCount(entry.getValue().size());
            }
            mDataArrayList.add(key);

            if (key.isExpanded) {
                mDataArrayList.addAll(entry.getValue());
            }
        }
    }

    public void notifyDataSetChanged() {
        generateDataList();
        try {
            // Any exception from the adapter notification is swallowed, while the data list has
            // already been rebuilt.
            mSectionedExpandableGridAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void addSection(String section, ArrayList<SectionItem> items) {
        Section k = new Section(section);
        // The name index and the data map point at the same new Section, and the caller's item
        // list is stored without copying.
        mSectionMap.put(section, k);
        mSectionDataMap.put(k, items);
    }

    public void addItem(String section, SectionItem item) {
        try {
            // A section that has not been seen before is created here and appended after the
            // existing ones. Any exception is swallowed, so the item is then not added.
            Section section1 = mSectionMap.get(section);

            if (section1 == null) {
                section1 = new Section(section);
                mSectionMap.put(section, section1);
                mSectionDataMap.put(section1, new ArrayList<SectionItem>());
            }

            mSectionDataMap.get(section1).add(item);
        } catch (Exception e) {
        }
    }

    public void removeItem(String section, SectionItem item) {
        Section section1 = mSectionMap.get(section);
        ArrayList<SectionItem> itemList = mSectionDataMap.get(section1);
        itemList.remove(item);
    }

    public boolean removeItemByUUID(String uuid) {
        // Only the section stored under this fixed name is searched. Each item's content is cast
        // to NetShowUploadItem, and the first item with a matching uuid is removed.
        Section section1 = mSectionMap.get("未同步到云端");
        ArrayList<SectionItem> itemList = mSectionDataMap.get(section1);
        boolean b = false;
        for (int i = 0; i < itemList.size(); i++) {
            SectionItem item = itemList.get(i);
            NetShowUploadItem bean = (NetShowUploadItem) item.getContent();
            if (bean.uuid.equals(uuid)) {
                itemList.remove(item);
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns true both when the named section is unknown and when it has no items.
     */
    public boolean isNoSectionItem(String sectionName) {
        boolean b = false;

        Section section1 = mSectionMap.get(sectionName);
        if (mSectionDataMap.get(section1) == null) {
            b = true;
        } else {
            b = mSectionDataMap.get(section1).size() == 0;
        }

        return b;
    }

    public boolean isNoSection(String sectionName) {
        boolean b = false;
        Section section1 = mSectionMap.get(sectionName);
        if (section1 == null) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    public boolean hasNoSection() {
        return mSectionMap != null ? mSectionMap.isEmpty() : true;
    }

    /**
     * Removes the section from both maps so they stay in step.
     */
    public void removeSection(String section) {
        Section section1 = mSectionMap.get(section);
        mSectionDataMap.remove(section1);
        mSectionMap.remove(section);
    }

    /**
     * This also empties the shared list right away, but the adapter learns of it only on the next
     * notifyDataSetChanged.
     */
    public void clearData() {
        mSectionDataMap.clear();
        mSectionMap.clear();
        mDataArrayList.clear();
    }

    @Override
    public void onSectionStateChanged(Section section, boolean isOpen) {
        // The new state is stored on the Section, so generateDataList includes or leaves out this
        // section's items on the rebuild that follows.
        section.isExpanded = isOpen;
        notifyDataSetChanged();
    }
}
