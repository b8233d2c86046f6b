package com.iflytek.phoneshow.activity.album;

/**
 * One photo album (a media-store bucket): its id, title, number of photos and the path of the
 * photo shown as its cover.
 */
public class Album {

    private String id;
    private String title;
    private int count;
    private String thumbPath;

    /**
     * The album (bucket) id.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the album id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The album name.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the album name.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The number of photos in the album.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the number of photos.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The path of the cover photo.
     */
    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Sets the path of the cover photo.
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
