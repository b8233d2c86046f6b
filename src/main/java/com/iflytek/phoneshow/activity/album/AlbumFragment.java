/*
 * Lists the device's photo albums and, on a tap, asks the hosting SelectPhotoActivity to show that
 * album's photos. Rows are read from ImageFinder's cursor on a background AsyncTask into
 * mTempAlbums. A Handler on the main looper then copies them into mAlbums, the list the adapter
 * shows, so the shown data changes only on the main thread. onResume starts a scan only once
 * initAdapter has created mAlbums and while it is still empty.
 */
package com.iflytek.phoneshow.activity.album;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.app.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BizBaseFragment {

    private ListView mListView;
    private AlbumListAdapter mAlbumListAdapter;
    private List<Album> mAlbums;
    private List<Album> mTempAlbums;
    private Handler mHandler;

    /**
     * Only message the handler acts on.
     */
    private static final int MESSAGE_REFRESH_VIEW = 0x1001;

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_fragment_album_list;
    }

    @Override
    protected void onInit1Views() {
        mListView = (ListView) findViewById(R.id.bucket_list);
    }

    @Override
    protected void onInit2Params() {
        initHandler();
        initAdapter();
    }

    @Override
    protected void onInit3Listeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = (Album) parent.getItemAtPosition(position);
                if (album != null) {
                    startPhotoFragment(album.getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scans only while the list exists and is empty, so returning after albums have loaded
        // does not rescan.
        if (mAlbums != null && mAlbums.isEmpty()) {
            scanAlbums();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending refresh so it is not handled after the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_REFRESH_VIEW);
        }
        super.onDestroy();
    }

    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getParentActivity().getMainLooper()) {
                public void handleMessage(Message msg) {
                    // Ignores refreshes once the activity is finishing.
                    if (getParentActivity().isFinishing()) {
                        return;
                    }
                    switch (msg.what) {
                        case MESSAGE_REFRESH_VIEW:
                            if (mAlbumListAdapter != null) {
                                // Replaces the shown albums in place, keeping the same list
                                // instance the adapter holds.
                                if (!mAlbums.isEmpty()) {
                                    mAlbums.clear();
                                }
                                if (!mTempAlbums.isEmpty()) {
                                    mAlbums.addAll(mTempAlbums);
                                }
                                mAlbumListAdapter.notifyDataSetChanged();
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
        // The adapter is given this exact list, which is why the handler changes its contents
        // instead of assigning a new list.
        mAlbums = new ArrayList<Album>();
        mTempAlbums = new ArrayList<Album>();
        mAlbumListAdapter = new AlbumListAdapter(getParentActivity(), mAlbums);
        mListView.setAdapter(mAlbumListAdapter);
    }

    private void scanAlbums() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The query and the close both run off the main thread; the cursor is closed here
                // whatever setAlbums returns.
                Cursor cursor = ImageFinder.getAlbumCursor(getParentActivity());
                boolean isHasImage = setAlbums(cursor);

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return isHasImage;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false result (no cursor or no rows) sends no refresh, leaving mAlbums empty so
                // the next onResume scans again.
                if (result && !getParentActivity().isFinishing()) {
                    mHandler.obtainMessage(MESSAGE_REFRESH_VIEW).sendToTarget();
                }
            }
        }.execute();
    }

    private boolean setAlbums(Cursor cursor) {
        // Reads fixed column positions: 0 thumbnail path, 1 album id, 2 title and 4 photo count;
        // column 3 is not read. mTempAlbums is cleared only when the cursor has rows, so an empty
        // or null cursor leaves the earlier temp list as is and returns false.
        boolean flg = true;
        if (cursor != null && cursor.moveToFirst()) {
            if (!mTempAlbums.isEmpty()) {
                mTempAlbums.clear();
            }
            do {
                Album a = new Album();
                a.setId(cursor.getString(1));
                a.setTitle(cursor.getString(2));
                a.setCount(cursor.getInt(4));
                a.setThumbPath(cursor.getString(0));
                mTempAlbums.add(a);
            } while (cursor.moveToNext());
        } else {
            flg = false;
        }
        return flg;
    }

    private void startPhotoFragment(String id) {
        // The cast below assumes the host activity is a SelectPhotoActivity.
        if (getParentActivity() != null && !getParentActivity().isFinishing()) {
            PhoneShowBaseActivity activity = (PhoneShowBaseActivity) getParentActivity();
            ((SelectPhotoActivity) activity).pushPhotosFragment(id);
        }
    }

}
