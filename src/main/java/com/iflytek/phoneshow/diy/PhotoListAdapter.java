/*
 * Shows photo thumbnails in a RecyclerView, followed by an add cell while the list holds fewer
 * than MAX_PHOTOS entries; at MAX_PHOTOS the add cell disappears. One thumbnail carries a colored
 * border to mark it as selected. Its index is kept in selectedPosition, and the holder last bound
 * or tapped at that index is kept in selectedViewHolder. Taps on a thumbnail, its remove icon or
 * the add cell go to the listener, while insert and remove change the data and issue the matching
 * notify calls.
 */
package com.iflytek.phoneshow.diy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.phoneshow.activity.album.PhotosItem;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int VIEW_TYPE_ITEM = 0;
    /**
     * This is shared by every instance. Both the full-list checks and the item count compare
     * against it.
     */
    public static int MAX_PHOTOS = 10;

    /**
     * Both values are resolved once, when the class loads, from the application context, so that
     * context must exist before the class is first used.
     */
    private static int mBorderWidth = getDimenPx(R.dimen.d_1);
    private static int mBorderColor = getColor(R.color.photo_thumb_border_color);

    /**
     * The list is a copy of the constructor's list, so later changes to the caller's list are not
     * seen here.
     */
    private final ArrayList<String> mData;
    /**
     * Starts at 0, which selects the first photo. When the list is empty, position 0 is the add
     * cell, and nothing is drawn as selected.
     */
    private int selectedPosition = 0;
    private OnItemClickListener mListener;
    private ViewHolder selectedViewHolder;

    public PhotoListAdapter(final ArrayList<String> photos, OnItemClickListener l) {
        mData = new ArrayList<>(MAX_PHOTOS);
        mData.addAll(photos);
        mListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_item, parent, false);
            return new ViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_item_add, parent, false);
            return new AddViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions, such as the -1 that holders report when detached, map to
        // INVALID_TYPE.
        if (position < 0) {
            return RecyclerView.INVALID_TYPE;
        }
        final boolean isFull = mData.size() == MAX_PHOTOS;
        // Example: with 3 photos, positions 0 to 2 are photo rows and position 3 is the add cell
        // (type 1). With 10 photos, every position is a photo row.
        if (isFull || mData.size() > position) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_ITEM + 1;
        }
    }

    public void insert(String... photos) {
        // The old size is the index where the new rows begin.
        final int insertIndex = mData.size();
        final boolean isFull = insertIndex == MAX_PHOTOS;
        if (isFull) {
            throw new IllegalStateException("insert cannnot > " + MAX_PHOTOS);
        }
        for (String photo : photos) {
            mData.add(photo);
        }
        // When this insert fills the list, the add cell's row turns into a photo at the same time,
        // so a range insert would not describe the change and the whole set is refreshed. Example:
        // 9 photos plus 1 gives 10 rows before and 10 after.
        if (mData.size() == MAX_PHOTOS) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(insertIndex, photos.length);
        }
    }

    public void remove(int pos) {
        // If the position is out of range, remove fails before any state changes, and the
        // exception is swallowed.
        try {
            final boolean isFull = mData.size() == MAX_PHOTOS;
            mData.remove(pos);
            final boolean wasSelected = pos == selectedPosition;
            // The selection moves down when an earlier row is removed, or when it now points past
            // the end. Example: with selection 3, removing row 1 gives 2. With 5 photos and
            // selection 4, removing row 4 leaves 4 photos and selection 3.
            if (pos < selectedPosition || selectedPosition >= mData.size()) {
                selectedPosition = Math.max(selectedPosition - 1, 0);
            }
            // Removing from a full list brings the add cell back, and the item count stays at
            // MAX_PHOTOS, so the whole set is refreshed.
            if (isFull) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(pos);
                // When the selected row itself was removed, the row that now holds the selection
                // is rebound so that its border is drawn.
                if (wasSelected) {
                    notifyItemChanged(selectedPosition);
                }
            }
        } catch (Exception e) {}
    }

    public void selected(int pos) {
        // Only photo rows can be selected; the add cell is ignored. Both the old row and the new
        // row are rebound so the border moves.
        if (getItemViewType(pos) == VIEW_TYPE_ITEM) {
            int old = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            final ViewHolder viewholder = (ViewHolder) holder;
            // Loads the local image resized to a photo_w by photo_w square.
            com.daimajia.slider.library.image.FrescoUtils.setResizedLocalImage(viewholder.thumb, mData.get(position), PhotosItem.photo_w, PhotosItem.photo_w);
            if (position == selectedPosition) {
                viewholder.setSelected(true);
                // The bound holder is remembered so that onSelect can clear its border directly,
                // without a rebind.
                selectedViewHolder = viewholder;
            } else {
                viewholder.setSelected(false);
            }
        }
    }

    public int getRealCount() {
        return mData.size();
    }

    public ArrayList<String> getRealData() {
        // Returns the live list, not a copy. Edits made through it trigger no notify calls.
        return mData;
    }

    @Override
    public int getItemCount() {
        // Example: 4 photos give 5 rows (4 photos plus the add cell), and 10 photos give 10 rows.
        return mData.size() == MAX_PHOTOS ? MAX_PHOTOS : mData.size() + 1;
    }

    private static int getDimenPx(int id) {
        return PhoneShowAPIImpl.getApplicationContext().getResources().getDimensionPixelSize(id);
    }

    private static int getColor(int id) {
        return PhoneShowAPIImpl.getApplicationContext().getResources().getColor(id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumb;
        ImageView removePhoto;

        public ViewHolder(final View view) {
            super(view);
            thumb = (SimpleDraweeView) view.findViewById(R.id.photo);
            removePhoto = (ImageView) view.findViewById(R.id.remove);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelect();
                    // onSelect moves the border at once without any notify call, and then the
                    // listener receives the position with remove set to false.
                    mListener.onItemClick(getAdapterPosition(),false);
                }
            });
            removePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only reports the position with remove set to true. Removing the row is
                    // left to the listener, through remove.
                    mListener.onItemClick(getAdapterPosition(),true);
                }
            });
        }

        /**
         * Clears the border on the previously selected holder, sets its own border, and stores its
         * current adapter position as the selection.
         */
        private boolean onSelect() {
            setSelected(selectedViewHolder, false);
            setSelected(true);
            selectedViewHolder = this;
            selectedPosition = selectedViewHolder.getAdapterPosition();
            return true;
        }

        public void setSelected(boolean selected) {
            setSelected(this, selected);
        }

        /**
         * The border is switched by setting its color to 0, which is transparent, while the width
         * stays the same. This takes effect only when the image hierarchy already has rounding
         * params.
         */
        public void setSelected(ViewHolder holder, boolean selected) {
            if (holder != null) {
                if (selected) {
                    RoundingParams params = holder.thumb.getHierarchy().getRoundingParams();
                    if (params != null) {
                        params.setBorder(mBorderColor, mBorderWidth);
                        holder.thumb.getHierarchy().setRoundingParams(params);
                    }
                } else {
                    RoundingParams params = holder.thumb.getHierarchy().getRoundingParams();
                    if (params != null) {
                        params.setBorder(0, mBorderWidth);
                        holder.thumb.getHierarchy().setRoundingParams(params);
                    }
                }
            }
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView addPhoto;

        public AddViewHolder(final View view) {
            super(view);
            addPhoto = (ImageView) view.findViewById(R.id.add_photo);
            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the add cell only notifies the listener, which then supplies photos
                    // through insert.
                    mListener.onClickAdd();
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos,boolean remove);

        public void onClickAdd();
    }
}
