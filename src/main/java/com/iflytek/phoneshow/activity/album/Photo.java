package com.iflytek.phoneshow.activity.album;

import android.text.TextUtils;

/**
 * One photo of the device's media store: id, title, file path, thumbnail path, time taken (ms),
 * size (bytes) and whether the user has picked it.
 */
public class Photo {

    private int id;
    private String title;
    private String originalPath;
    private String thumbPath;
    private long timestamp;
    private long size;
    private boolean selected;

    /**
     * The photo's media-store id.
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the media-store id.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets the photo's title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The path of the photo file.
     */
    public String getOriginalPath() {
        return originalPath;
    }

    /**
     * Sets the path of the photo file.
     */
    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * Sets the path of the photo's thumbnail.
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * The file to show in a list: the thumbnail when there is one, else the photo itself.
     */
    public String getDisplayPath() {
        return TextUtils.isEmpty(thumbPath) ? originalPath : thumbPath;
    }

    /**
     * The time the photo was taken, in ms.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the time the photo was taken, in ms.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the file size in bytes.
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Whether the user has picked the photo.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Marks the photo as picked or not.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
