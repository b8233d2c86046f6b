package com.iflytek.phoneshow.activity.album;

import com.iflytek.phoneshow.adapter.SimpleCacheViewId;
import com.iflytek.phoneshowbase.R;

/**
 * @Title: PhotoTimestamp.java
 * @Package com.iflytek.phoneshow.activity.album
 * @Description: 照片时间
 */
public class PhotoTimestamp implements SimpleCacheViewId {
    private String timestamp;

    public PhotoTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getViewId() {
        // This matches the layout PhotosFragment registers for TimestampItem, so a title row binds
        // to that holder.
        return R.layout.phoneshow_list_item_photos_title;
    }

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *        the timestamp to set
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
