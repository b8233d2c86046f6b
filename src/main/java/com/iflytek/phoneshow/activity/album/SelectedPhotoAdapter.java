/*
 * Shows the picked photos as grid cells, each with a delete icon and a progress overlay. getView
 * takes a cell from getNewView, which reuses views kept in mCachedViews rather than the list's
 * convertView. It then builds a fresh ViewHolder, binds it in refreshHolder and stores the cell
 * under its position. The crop path given to setCurrentCropImagePath decides which cell looks
 * selected and whether delete icons show, and it takes effect only when cells are bound again in
 * getView. Delete clicks go to the listener passed in, with the row position as the icon's tag.
 */
package com.iflytek.phoneshow.activity.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshowbase.R;

import java.util.HashMap;
import java.util.List;

public class SelectedPhotoAdapter extends BaseAdapter {

	private Context mContext;
	private List<SelectedPhoto> mSelectPath;
	private View.OnClickListener mListener;

	private HashMap<Integer, View> mCachedViews;
    public static final int DEF_MAX_CACHE_COUNT = 10;
    private int mMaxCachedViewCount = DEF_MAX_CACHE_COUNT;
    private boolean mIs16_9Modle=false;
    /**
     * Must stay non-null, because refreshHolder calls equals on it; the empty default means no
     * cell matches a crop path.
     */
    private String mCurrentCropImagePath = "";
    public SelectedPhotoAdapter(Context context, List<SelectedPhoto> paths,
                                int maxCacheCount, View.OnClickListener listener, boolean mIs16_9Modle) {
        // maxCacheCount must not be 0, since getNewView takes the position modulo it.
        mMaxCachedViewCount = maxCacheCount;
		mContext = context;
		mSelectPath = paths;
		mListener = listener;
		mCachedViews = new HashMap<Integer, View>();
		this.mIs16_9Modle=mIs16_9Modle;
	}
	public SelectedPhotoAdapter(Context context, List<SelectedPhoto> paths,
			View.OnClickListener listener,boolean mIs16_9Modle) {
        this(context, paths, DEF_MAX_CACHE_COUNT, listener,mIs16_9Modle);
	}

    public void setCurrentCropImagePath(String path) {
        this.mCurrentCropImagePath = path;
    }

    public String getCurrentCropImagePath() {
        return this.mCurrentCropImagePath;
    }

	@Override
	public int getCount() {
		return mSelectPath == null ? 0 : mSelectPath.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelectPath == null ? null : mSelectPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;

		Object item = getItem(position);
		View v = null;
		// A null list or a null element yields a null view.
		if (item == null) {
			v = null;
		} else {
			SelectedPhoto selectPath = (SelectedPhoto) item;
			v = getNewView(position, selectPath);

			ViewHolder holder = new ViewHolder();
			holder.mSelectIv = (SimpleDraweeView) v.findViewById(R.id.photo_iv);
			holder.mDelIv = (ImageView) v.findViewById(R.id.delIv);
			holder.mProgressLy = v.findViewById(R.id.progressLy);
            holder.mProgressBar = v.findViewById(R.id.progressBar);
			refreshHolder(position, holder, selectPath);
			v.setTag(holder);

			// Stored under the real position, while getNewView looks up position modulo
			// mMaxCachedViewCount: with the default 10, position 12 reads key 2 and gets the view
			// stored for position 2.
			mCachedViews.put(pos, v);
		}
		return v;
	}

	private View getNewView(int position, SelectedPhoto selectPath) {
        View convertView;
        final int pos = position % mMaxCachedViewCount;

        if (mCachedViews.containsKey(pos)) {
            convertView = mCachedViews.get(pos);
        } else {
        	// Only a cache miss inflates; the 16:9 flag picks the rectangular cell layout.
        	if(mIs16_9Modle)
        		convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.phonwshow_select_image_item_rectangle, null);
        	else
        		convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.phonwshow_select_image_item, null);
        }
        return convertView;
    }

	public void refreshHolder(int pos, ViewHolder holder, SelectedPhoto item) {
		final int position = pos;
		if (item != null) {
            // A cropped output exists, so show it; the cell is marked selected, with the overlay
            // but no spinner, only when this photo's display path is the current crop path.
            if (StringUtils.isNotEmpty(item.getDestinationPath())) {

                com.daimajia.slider.library.image.FrescoUtils.setLocalImageFile(holder.mSelectIv, item.getDestinationPath());
                if (mCurrentCropImagePath.equals(item.getPhoto().getDisplayPath())) {
                    holder.mSelectIv.setSelected(true);
                    holder.mProgressLy.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.GONE);
                } else {
                    holder.mSelectIv.setSelected(false);
                    holder.mProgressLy.setVisibility(View.GONE);
                }

            }else {
                // No crop output yet: show the original with both overlay and spinner visible.
                com.daimajia.slider.library.image.FrescoUtils.setLocalImageFile(holder.mSelectIv, item.getPhoto().getDisplayPath());
                holder.mProgressLy.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }
            // Delete icons are hidden on every cell while any crop path is set.
            if (StringUtils.isNotEmpty(mCurrentCropImagePath)) {
                holder.mDelIv.setVisibility(View.GONE);
            } else {
                holder.mDelIv.setVisibility(View.VISIBLE);
            }
			// The listener receives only the clicked view, so it reads the position from this tag.
			holder.mDelIv.setTag(Integer.valueOf(position));
			holder.mDelIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(v);
					}
				}
			});
		}
	}

	public static class ViewHolder {
		public SimpleDraweeView mSelectIv;
		public ImageView mDelIv;
        public View mProgressLy;
        public View mProgressBar;
	}

}
