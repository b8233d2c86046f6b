package com.iflytek.phoneshow.activity.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images through the media store: the albums, the photos of one album and
 * the thumbnails of given photos. A query gives null when there is no media store.
 */
public class ImageFinder {

    /**
     * The albums (buckets), newest first, one row each: 0 path of the newest photo (the cover),
     * 1 bucket id, 2 bucket name, 3 time of the newest photo, 4 number of photos.
     */
    public static Cursor getAlbumCursor(FragmentActivity activity) {
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED};
        Cursor images = query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (images == null) {
            return null;
        }
        // Rows come newest first, so the first row seen of a bucket is its cover.
        Map<String, Object[]> albums = new LinkedHashMap<String, Object[]>();
        try {
            while (images.moveToNext()) {
                String bucketId = images.getString(1);
                if (bucketId == null) {
                    continue;
                }
                Object[] album = albums.get(bucketId);
                if (album == null) {
                    album = new Object[]{images.getString(0), bucketId, images.getString(2), images.getLong(3), 0};
                    albums.put(bucketId, album);
                }
                album[4] = (Integer) album[4] + 1;
            }
        } finally {
            images.close();
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                "count"});
        for (Object[] album : albums.values()) {
            cursor.addRow(album);
        }
        return cursor;
    }

    /**
     * The photos of album albumId, newest first: 0 id, 1 path, 2 time taken (ms), 3 title,
     * 4 size (bytes).
     */
    public static Cursor getPhotoCursor(FragmentActivity activity, String albumId) {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE};
        return query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    /**
     * The thumbnails of the photos with the given ids: 0 id, 1 thumbnail path, 2 photo id.
     */
    public static Cursor getThumbCursor(FragmentActivity activity, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Images.Thumbnails.IMAGE_ID).append(" IN (");
        List<String> args = new ArrayList<String>(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args.add(ids.get(i));
        }
        selection.append(")");
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID};
        return query(activity, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), args.toArray(new String[args.size()]), null);
    }

    private static Cursor query(FragmentActivity activity, android.net.Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = activity.getContentResolver();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
