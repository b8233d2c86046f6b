/*
 * Row for a date header in a photo list: inflateUI keeps the header's TextView, and refreshItem
 * casts each bound item to PhotoTimestamp and shows its timestamp; constructor arguments and
 * location info are ignored.
 */
package com.iflytek.phoneshow.activity.album;

import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshow.adapter.SimpleCacheItem;
import com.iflytek.phoneshowbase.R;

public class TimestampItem implements SimpleCacheItem {

    private TextView mLabel;
    
    public void initObj(Object... args) {
    }

    public int layoutId() {
        return R.layout.phoneshow_list_item_photos_title;
    }

    public void inflateUI(View v) {
        mLabel = (TextView) v.findViewById(R.id.timestamp);
        
    }

    public void setLocInfo(String location, String locationName,
            String locationId) {

    }

    /**
     * inflateUI must have run first, or mLabel is null.
     */
    public void refreshItem(Object item, int position, int total) {
        PhotoTimestamp timestamp = (PhotoTimestamp) item;
        mLabel.setText(timestamp.getTimestamp());
    }
}
