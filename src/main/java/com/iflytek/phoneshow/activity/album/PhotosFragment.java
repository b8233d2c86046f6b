/*
 * Lists the photos of one album grouped under date headings, with at most four photos per row.
 * When resumed with an empty adapter, a background task reads the album's images into mPhotoItems
 * as PhotoTimestamp headings and Photos rows, then fills in thumbnail paths in batches. It then
 * posts message 4098, and the main-thread handler copies those items into mAdapterItems, the list
 * the adapter shows. Selection comes from the hosting SelectPhotoActivity: its selected-path map
 * marks photos as selected, clicks go to choosePhoto, and unSelectePhoto clears one photo's flag
 * and redraws its visible row. mAllPhotos points at the same Photo objects the rows hold.
 */
package com.iflytek.phoneshow.activity.album;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.iflytek.common.util.log.Logger;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.activity.album.PhotosItem.IPhotoClickListener;
import com.iflytek.phoneshow.adapter.BaseSimpleAdapter;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.phoneshowbase.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosFragment extends BizBaseFragment {

    /**
     * Day-level pattern whose output is both the heading text and the grouping key, so photos
     * taken on the same calendar day, in the default locale and time zone, share a heading.
     */
    private static final String DEFAULT_DATE_FORMAT =
        "MM月dd日,yyyy年";

    /**
     * Thumbnail lookups with this many ids or more are split into batches of this size.
     */
    public final static int DEF_MAX_THUMB_QUERY_IDS = 500;

    public static final String PARAM_ALBUM_ID = "albumId";

    private String mAlbumId;

    /**
     * Paths already chosen in the activity, keyed by original path; only the keys are consulted.
     */
    private HashMap<String, String> mSelectedPaths;

    private BaseSimpleAdapter mPhotosAdapter;

    private ListView mListView;

    /**
     * Filled on the scan's worker thread; mAdapterItems is the list bound to the adapter and is
     * changed only in the main-thread handler.
     */
    private List<Object> mPhotoItems;

    private List<Object> mAdapterItems;

    /**
     * Photo id to the Photo instance stored in a row, so unselecting through this map changes what
     * the list draws.
     */
    private Map<Integer, Photo> mAllPhotos;

    private IPhotoClickListener mClickListener;

    private Handler mHandler;

    /**
     * True from scan start until onPostExecute, so a resume during a scan does not start a second
     * one.
     */
    private boolean mScanning;

    public static PhotosFragment newInstance(String albumId) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ALBUM_ID, albumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int onGetLayoutId() {
        // Reads the album id from the arguments as a side effect of supplying the layout.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(PARAM_ALBUM_ID)) {
            mAlbumId = bundle.getString(PARAM_ALBUM_ID);
        }
        return R.layout.phoneshow_fragment_photos;
    }

    @Override
    protected void onInit1Views() {
        mListView = (ListView) findViewById(R.id.list);
    }

    public SelectPhotoActivity getMyActivity() {
        return (SelectPhotoActivity) getParentActivity();
    }

    @Override
    protected void onInit2Params() {
        // Without an album id the activity is asked to pop this fragment, but handler and adapter
        // are still created.
        if (StringUtils.isEmpty(mAlbumId)) {
            getMyActivity().popPhotosFragment();
        }
        initHandler();
        initAdapter();
    }

    @Override
    protected void onInit3Listeners() {
        getMyActivity().showCropInfosAtFirstTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString(PARAM_ALBUM_ID, mAlbumId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAlbumId =
                savedInstanceState.getString(PARAM_ALBUM_ID);
        }
    }

    public void setAlbumId(String albumId) {
        // Only a non-empty, different id resets the lists. Emptying mAdapterItems empties the
        // adapter's backing list, which onResume checks before scanning again.
        if (StringUtils.isNotEmpty(albumId)
            && !albumId.equals(mAlbumId)) {
            mAlbumId = albumId;
            if (mPhotoItems != null) {
                mPhotoItems.clear();
            }
            if (mAdapterItems != null) {
                mAdapterItems.clear();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scans only with an album id, a built adapter that shows nothing, and no scan in flight;
        // a filled list is not reloaded on each resume.
        if (StringUtils.isNotEmpty(mAlbumId)
            && mPhotosAdapter != null
            && mPhotosAdapter.isEmpty()
            && !mScanning) {
            mSelectedPaths =
                getMyActivity().getSelectedPhotosMap();
            scanPhotos(mAlbumId);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Drops a pending 4098 so the adapter is not refreshed after the fragment is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so the adapter is touched only on the UI thread.
            mHandler = new Handler(getParentActivity()
                .getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (getParentActivity()
                        .isFinishing()) {
                        return;
                    }

                    switch (msg.what) {

                    // Sent by the scan's onPostExecute once rows and thumbnails are ready.
                    case 4098:
                        if (mPhotosAdapter != null) {
                            if (mAdapterItems != null) {
                                mAdapterItems.clear();
                            }

                            if (mPhotoItems != null
                                && !mPhotoItems.isEmpty()) {
                                // Refills the same list instance the adapter was built with,
                                // instead of replacing it, so notifyDataSetChanged sees the new
                                // content.
                                mAdapterItems.addAll(mPhotoItems);
                            }

                            mPhotosAdapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                    }
                }
            };
        }
    }

    private void initAdapter() {
        mPhotoItems =
            new ArrayList<Object>();
        mAdapterItems =
            new ArrayList<Object>();
        mAllPhotos =
            new HashMap<Integer, Photo>();
        mPhotosAdapter =
            new BaseSimpleAdapter(
                getParentActivity(),
                mAdapterItems, null, null,
                null);
        // Registers two row layouts. PhotoTimestamp reports the title layout as its view id, so
        // headings are drawn by TimestampItem, and photo rows by PhotosItem, which receives the
        // click listener as an extra argument.
        mPhotosAdapter.addItemHolder(
            R.layout.phoneshow_list_item_photos_title,
            TimestampItem.class,
            new Object[0]);
        mPhotosAdapter.addItemHolder(
            R.layout.phoneshow_list_item_4photos,
            PhotosItem.class,
            new Object[] { getPhotoClickListener() });
        mListView.setAdapter(mPhotosAdapter);
    }

    private IPhotoClickListener getPhotoClickListener() {
        // Created once and reused; the boolean from choosePhoto goes back to the row that was
        // clicked.
        if (mClickListener == null) {
            mClickListener =
                new IPhotoClickListener() {

                    @Override
                    public boolean onPhotoClick(
                        Photo photo) {
                        return getMyActivity()
                            .choosePhoto(photo);
                    }
                };
        }
        return mClickListener;
    }

    private void scanPhotos(final String albumId) {
        AsyncTask<String, Void, Void> task =
            new AsyncTask<String, Void, Void>() {

                @Override
                public Void doInBackground(
                        String... args) {
                    String albumId = args[0];
                    Cursor origCursor =
                        ImageFinder.getPhotoCursor(getParentActivity(),
                                albumId);
                    List<String> allIds =
                        setPhotos(origCursor);
                    // Closed only after setPhotos has read every row; only the ids are needed
                    // afterwards.
                    if (origCursor != null
                        && !origCursor.isClosed()) {
                        origCursor.close();
                    }
                    if (allIds != null) {
                        // Fewer than 500 ids go in one query. Otherwise they are batched: 1203 ids
                        // give [0,500), [500,1000) and [1000,1203), and exactly 500 gives one
                        // batch [0,500).
                        if (allIds.size() < DEF_MAX_THUMB_QUERY_IDS) {
                            setThumbs(allIds);
                        } else {
                            int maxIndex =
                                allIds.size();
                            int startIndex = 0;
                            int endIndex = 0;
                            List<String> fragList =
                                null;
                            // query thumbnails in batches of DEF_MAX_THUMB_QUERY_IDS ids
                            do {
                                fragList =
                                    new ArrayList<String>();
                                endIndex =
                                    startIndex
                                        + DEF_MAX_THUMB_QUERY_IDS;
                                // Clamps the last batch to the list end.
                                if (endIndex > maxIndex) {
                                    endIndex =
                                        maxIndex;
                                }
                                // Copies the sublist view into its own list before passing it on.
                                fragList.addAll(allIds.subList(
                                        startIndex,
                                        endIndex));
                                Logger.getDefaultLogger()
                                    .info("thumb",
                                        "query from"
                                            + " "
                                            + startIndex
                                            + " to "
                                            + endIndex
                                            + ", whole=" + allIds.size());
                                setThumbs(fragList);
                                startIndex =
                                    endIndex;
                            }
                            while (startIndex < maxIndex);
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(
                        Void result) {
                    // Runs on the main thread; the scan flag is cleared here and the refresh is
                    // queued even when the album yielded no photos.
                    mScanning = false;
                    mHandler.obtainMessage(
                        4098)
                        .sendToTarget();
                }
            };
        // Set before execute so the flag covers the whole background run.
        mScanning = true;
        task.execute(albumId);
    }

    private void setThumbs(
            List<String> allIds) {
        // Runs on the scan's worker thread and does nothing until setPhotos has produced rows.
        if (mPhotoItems != null
            && !mPhotoItems.isEmpty()) {
            long startTime =
                System.currentTimeMillis();
            Map<String, String> allThumbs =
                new HashMap<String, String>();
            Cursor thumbCursor =
                ImageFinder.getThumbCursor(
                    getParentActivity(),
                    allIds);
            if (thumbCursor != null
                && thumbCursor.moveToFirst()) {
                do {
                    // Thumbnail column 2 is the image id and column 1 the thumbnail path; if one
                    // id has several thumbnails, the last row wins.
                    allThumbs.put(
                        thumbCursor.getString(2),
                        thumbCursor.getString(1));
                }
                while (thumbCursor.moveToNext());
                if (thumbCursor != null
                    && !thumbCursor.isClosed()) {
                    thumbCursor.close();
                }
                Photos photos = null;
                Photo photo = null;
                String thumbPath = null;
                int size = 0;
                // Every batch walks all rows; photos whose id is not in this batch keep their
                // current thumbnail path.
                for (Object obj : mPhotoItems) {
                    if (obj instanceof Photos) {
                        photos = (Photos) obj;
                        size =
                            photos.getPhotos()
                                .size();
                        for (int i = 0; i < size; i++) {
                            photo =
                                photos.getPhotos()
                                    .get(i);
                            if (!StringUtils.isEmpty(
                                    allThumbs
                                        .get(String.valueOf(photo.getId()))))
                            {
                                thumbPath =
                                    allThumbs.get(String.valueOf(photo.getId()));
                                if (StringUtils.isNotEmpty(thumbPath))
                                {
                                    photo.setThumbPath(thumbPath);
                                    // Writes back the same object, so the list content is
                                    // unchanged apart from the thumbnail path set on it.
                                    photos.getPhotos()
                                        .set(i, photo);
                                }
                            }
                        }
                    }
                }
                Log.i("time",
                    "query thumb cost="
                        + (System.currentTimeMillis() - startTime));
            }
            if (thumbCursor != null
                && !thumbCursor.isClosed()) {
                thumbCursor.close();
            }
        }
    }

    private List<String> setPhotos(
            Cursor cursor) {
        if (cursor != null
            && cursor.moveToFirst()) {
            List<String> allIds =
                new ArrayList<String>();
            long startTime =
                System.currentTimeMillis();
            Photo photo = null;
            int lineCount = 0;
            SimpleDateFormat format = null;
            String sizeString = null;
            String dateString = null;
            String parsedDateString = null;
            long parsed = 0L;
            Timestamp timestamp = null;
            Photos photos = new Photos();
            List<Photo> photosList =
                new ArrayList<Photo>();
            do {
                photo = new Photo();
                photo.setId(cursor.getInt(0));
                photo.setTitle(cursor.getString(3));
                photo.setOriginalPath(cursor.getString(1));
                // A missing date falls back to the file's last-modified time, which is then
                // treated as milliseconds like the column value.
                if (cursor.getString(2) == null) {
                    photo.setTimestamp(FileUtils
                        .getFileLastModifyDate(photo
                            .getOriginalPath()));
                }
                else {
                    photo.setTimestamp(Long
                        .parseLong(cursor.getString(2)));
                }
                sizeString =
                    cursor.getString(4);
                // A missing size or a size of "0" falls back to the size of the file on disk.
                if (sizeString == null
                    || Integer
                        .parseInt(sizeString) == 0) {
                    photo.setSize(FileUtils
                        .getFileSize(photo
                            .getOriginalPath()));
                }
                else {
                    photo.setSize(Long
                        .parseLong(cursor.getString(4)));
                }
                // Marks photos already chosen in the activity, so they show as selected when the
                // list first appears.
                if (mSelectedPaths != null
                    && mSelectedPaths
                        .containsKey(photo
                            .getOriginalPath())) {
                    photo.setSelected(true);
                }
                mAllPhotos.put(photo.getId(),
                    photo);
                allIds.add(String.valueOf(photo
                    .getId()));
                // Drops milliseconds before formatting; this never changes the formatted day.
                parsed =
                    photo.getTimestamp() / 1000;
                format =
                    new SimpleDateFormat(
                        DEFAULT_DATE_FORMAT);
                parsedDateString =
                    format.format(new Timestamp(
                        parsed * 1000));
                // a new date starts a new row under a new date title; rows hold at most 4 photos
                if (dateString != null) {
                    if (!dateString
                        .equals(parsedDateString)) {
                        lineCount = 0;
                        photos.setPhotos(photosList);
                        mPhotoItems.add(photos);
                        photos =
                            new Photos();
                        photosList =
                            new ArrayList<Photo>();
                        mPhotoItems.add(new PhotoTimestamp(
                            parsedDateString));
                    }
                    else {
                        // lineCount counts photos already in the current row, so a fifth photo on
                        // the same day closes the row of four and starts a new one.
                        if (lineCount > 3) {
                            lineCount = 0;
                            photos.setPhotos(photosList);
                            mPhotoItems.add(photos);
                            photos =
                                new Photos();
                            photosList =
                                new ArrayList<Photo>();
                        }
                    }
                }
                lineCount++;
                photos.setTimestamp(parsedDateString);
                photosList.add(photo);
                // The first photo's heading is added here, before any row, because the first
                // iteration skips the grouping branch above.
                if (dateString == null) {
                    mPhotoItems.add(new PhotoTimestamp(
                        parsedDateString));
                }
                dateString =
                    parsedDateString;
            }
            while (cursor.moveToNext());
            // The last open row is always added, so a one-photo album gives one heading and one
            // row.
            photos.setPhotos(photosList);
            mPhotoItems.add(photos);
            Log.i("time",
                "query bucket photos cost="
                    + (System.currentTimeMillis() - startTime));
            return allIds;
        }
        // A null or empty cursor returns null, so thumbnail queries are skipped; the handler still
        // runs and shows an empty list.
        return null;
    }

    public void unSelectePhoto(Photo photo) {
        // Looks the photo up by id and changes the stored instance, so any object with the same id
        // is accepted.
        if (photo != null && mAllPhotos != null
            && !mAllPhotos.isEmpty()
            && mAllPhotos.containsKey(photo.getId())) {
            Photo unselected = mAllPhotos
                    .get(photo.getId());
            unselected.setSelected(false);

            if (mListView != null
                && mListView.getChildCount() > 0) {
                for (int i = 0; i < mListView
                        .getChildCount(); i++) {
                    View child = mListView
                            .getChildAt(i);
                    // Only visible rows are checked, and the loop stops at the first holder whose
                    // refreshPhotoStatus reports that it handled this photo.
                    Object tag = child.getTag();
                    if (tag instanceof PhotosItem) {
                        PhotosItem itemHolder = (PhotosItem) tag;
                        if (itemHolder
                                .refreshPhotoStatus(unselected)) {
                            break;
                        }
                    }
                }
            }
        }
    }
}
