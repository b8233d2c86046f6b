/*
 * Binds one list row that shows up to four photo thumbnails side by side, each with a marker that
 * is shown while its photo is selected. The item is set up in order: initObj supplies the click
 * listener, inflateUI finds the four cells, then refreshItem binds each Photos object. inflateUI
 * must run before refreshItem or refreshPhotoStatus. Each visible cell keeps its Photo as the view
 * tag, and that cell's click listener captures the same Photo object. So the tag, the listener and
 * refreshPhotoStatus all read and change one shared Photo per cell.
 */
package com.iflytek.phoneshow.activity.album;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.phoneshow.adapter.SimpleCacheItem;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshowbase.R;
import com.iflytek.common.util.DensityUtil;

import java.util.List;

public class PhotosItem implements SimpleCacheItem {

    /**
     * Selection markers, one per cell: VISIBLE when that cell's photo is selected, GONE otherwise.
     */
    private View mCheckTv1;
    private View mCheckTv2;
    private View mCheckTv3;
    private View mCheckTv4;
    /**
     * Cell containers; each holds its bound Photo as the view tag, or null while the cell is
     * empty.
     */
    private View mRoot1, mRoot2, mRoot3, mRoot4;
    private SimpleDraweeView mThumb1;
    private SimpleDraweeView mThumb2;
    private SimpleDraweeView mThumb3;
    private SimpleDraweeView mThumb4;

    /**
     * Thumbnail size in pixels, used for both width and height. It is converted from 80dp once,
     * when the class loads, through the application context, so that context must already be
     * available the first time this class is used.
     */
    public static int photo_w = DensityUtil.dpToPx(80f, PhoneShowAPIImpl.getApplicationContext());

    /**
     * Set only by initObj; while it is null, tapping a cell does nothing.
     */
    private IPhotoClickListener mClickListener;

    @Override
    public void initObj(Object... objs) {
        if (objs != null && objs.length > 0)
            mClickListener = (IPhotoClickListener) objs[0];
    }

    @Override
    public void setLocInfo(String location, String address, String locationKey) {
    }

    @Override
    public int layoutId() {
        return R.layout.phoneshow_list_item_4photos;
    }

    @Override
    public void inflateUI(View root) {
        // Every cell layout must contain photo_iv and countIv. Each lookup runs inside its own pic
        // container, so the repeated ids resolve to that cell's views only.
        mRoot1 = root.findViewById(R.id.pic1);
        mThumb1 = (SimpleDraweeView) mRoot1.findViewById(R.id.photo_iv);
        mCheckTv1 = mRoot1.findViewById(R.id.countIv);
        mRoot2 = root.findViewById(R.id.pic2);
        mThumb2 = (SimpleDraweeView) mRoot2.findViewById(R.id.photo_iv);
        mCheckTv2 = mRoot2.findViewById(R.id.countIv);
        mRoot3 = root.findViewById(R.id.pic3);
        mThumb3 = (SimpleDraweeView) mRoot3.findViewById(R.id.photo_iv);
        mCheckTv3 = mRoot3.findViewById(R.id.countIv);
        mRoot4 = root.findViewById(R.id.pic4);
        mThumb4 = (SimpleDraweeView) mRoot4.findViewById(R.id.photo_iv);
        mCheckTv4 = mRoot4.findViewById(R.id.countIv);
    }

    /**
     * Loads the local file at path into the thumbnail, requesting a photo_w by photo_w square
     * size.
     */
    private void loadLocalImage(SimpleDraweeView thumb, String path) {
        com.daimajia.slider.library.image.FrescoUtils.setResizedLocalImage(thumb, path, photo_w, photo_w);
    }

    @Override
    public void refreshItem(Object obj, int pos, int flag) {
        // Cell i is shown when the list holds more than i photos. With three photos, cells 1 to 3
        // are bound and cell 4 becomes INVISIBLE, which keeps its space so the row does not shift.
        // pos and flag are not used.
        final Photos photos = (Photos) obj;
        List<Photo> list = photos.getPhotos();
        if (list != null && list.size() > 0) {
            if (list.size() > 0) {
                final Photo photo = list.get(0);
                loadLocalImage(mThumb1, photo.getDisplayPath());
                mCheckTv1.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                mRoot1.setVisibility(View.VISIBLE);
                mRoot1.setTag(photo);
                mRoot1.setOnClickListener(getOnClickListener(mCheckTv1, photo));
            } else {
                // An empty cell drops its tag and listener, so a recycled row neither matches in
                // refreshPhotoStatus nor reacts to taps for a photo it no longer shows.
                mRoot1.setTag(null);
                mRoot1.setOnClickListener(null);
                mRoot1.setVisibility(View.INVISIBLE);
            }

            if (list.size() >= 2) {
                final Photo photo = list.get(1);
                loadLocalImage(mThumb2, photo.getDisplayPath());
                mCheckTv2.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                mRoot2.setVisibility(View.VISIBLE);
                mRoot2.setTag(photo);
                mRoot2.setOnClickListener(getOnClickListener(mCheckTv2, photo));
            } else {
                mRoot2.setOnClickListener(null);
                mRoot2.setTag(null);
                mRoot2.setVisibility(View.INVISIBLE);
            }

            if (list.size() >= 3) {
                final Photo photo = list.get(2);
                loadLocalImage(mThumb3, photo.getDisplayPath());
                mCheckTv3.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                mRoot3.setVisibility(View.VISIBLE);
                mRoot3.setTag(photo);
                mRoot3.setOnClickListener(getOnClickListener(mCheckTv3, photo));
            } else {
                mRoot3.setOnClickListener(null);
                mRoot3.setTag(null);
                mRoot3.setVisibility(View.INVISIBLE);
            }

            if (list.size() >= 4) {
                final Photo photo = list.get(3);
                loadLocalImage(mThumb4, photo.getDisplayPath());
                mCheckTv4.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                mRoot4.setVisibility(View.VISIBLE);
                mRoot4.setTag(photo);
                mRoot4.setOnClickListener(getOnClickListener(mCheckTv4, photo));
            } else {
                mRoot4.setTag(null);
                mRoot4.setOnClickListener(null);
                mRoot4.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null or empty list hides all four cells the same way.
            mRoot1.setTag(null);
            mRoot1.setOnClickListener(null);
            mRoot1.setVisibility(View.INVISIBLE);
            mRoot2.setTag(null);
            mRoot2.setOnClickListener(null);
            mRoot2.setVisibility(View.INVISIBLE);
            mRoot3.setTag(null);
            mRoot3.setOnClickListener(null);
            mRoot3.setVisibility(View.INVISIBLE);
            mRoot4.setTag(null);
            mRoot4.setOnClickListener(null);
            mRoot4.setVisibility(View.INVISIBLE);
        }
    }

    public boolean refreshPhotoStatus(Photo photo) {
        // Looks for the cell whose tagged Photo has the same id as photo, copies photo's selected
        // flag onto the tagged object and updates that cell's marker. Returns true once a cell
        // matches and stops at the first match; returns false when photo is null or no cell
        // matches.
        boolean res = false;
        if (photo != null) {
            if (mRoot1.getTag() != null) {
                Photo old = (Photo) mRoot1.getTag();
                if (old.getId() == photo.getId()) {
                    old.setSelected(photo.isSelected());
                    mRoot1.setTag(old);
                    mCheckTv1.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                    return true;
                }
            }
            if (mRoot2.getTag() != null) {
                Photo old = (Photo) mRoot2.getTag();
                if (old.getId() == photo.getId()) {
                    old.setSelected(photo.isSelected());
                    mRoot2.setTag(old);
                    mCheckTv2.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                    return true;
                }
            }
            if (mRoot3.getTag() != null) {
                Photo old = (Photo) mRoot3.getTag();
                if (old.getId() == photo.getId()) {
                    old.setSelected(photo.isSelected());
                    mRoot3.setTag(old);
                    mCheckTv3.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                    return true;
                }
            }
            if (mRoot4.getTag() != null) {
                Photo old = (Photo) mRoot4.getTag();
                if (old.getId() == photo.getId()) {
                    old.setSelected(photo.isSelected());
                    mRoot4.setTag(old);
                    mCheckTv4.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                    res = true;
                }
            }
        }
        return res;
    }

    private View.OnClickListener getOnClickListener(final View checkView, final Photo photo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides whether a tap changes the selection. Only when onPhotoClick
                // returns true does the item flip the flag and toggle the marker, so the listener
                // sees the state from before the flip.
                if (mClickListener != null) {
                    if (mClickListener.onPhotoClick(photo)) {
                        photo.setSelected(!photo.isSelected());
                        checkView.setVisibility(photo.isSelected()?View.VISIBLE:View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Called with the tapped cell's Photo before its selected flag changes; returning true makes
     * the item toggle the flag and marker itself.
     */
    public interface IPhotoClickListener {
        /**
         * 点击事件
         *
         * @return
         * true:需要refresh photo
         * false:不需要
         */
        boolean onPhotoClick(Photo photo);
    }

}
