package com.iflytek.phoneshow.activity.album;

import com.iflytek.phoneshow.adapter.SimpleCacheViewId;
import com.iflytek.phoneshowbase.R;

import java.util.List;

/**
 * One row of the photo grid: up to four photos taken on the same day.
 */
public class Photos implements SimpleCacheViewId {

    private List<Photo> photos;
    private String timestamp;

    /**
     * The row's photos.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Sets the row's photos.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /**
     * The formatted day the row's photos were taken.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The layout PhotosFragment registers for PhotosItem, so a row of photos binds to that holder.
     */
    @Override
    public int getViewId() {
        return R.layout.phoneshow_list_item_4photos;
    }
}
