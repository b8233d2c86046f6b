package com.iflytek.phoneshow.activity.album;

import java.util.List;

/**
 * One row of the photo grid: up to four photos taken on the same day.
 */
public class Photos {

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
}
