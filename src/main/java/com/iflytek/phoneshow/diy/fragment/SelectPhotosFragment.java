/*
 * Lets the user build a set of photos and preview them as a local show. Photos chosen through a
 * PhotoComponent menu are inserted into a PhotoListAdapter shown in a RecyclerView. The whole list
 * is then turned into a NetShowBean and played in a ThemeShowView, while a row of dots marks the
 * selected photo. Both adding (showSelectPicDialog, then the callback into handleSelectPhotos) and
 * deleting refresh, in order, the preview, the selection and dots, and the empty-state view. The
 * host must forward activity results through onActivityResult and reads the outcome via getPhotos,
 * getCurShow and getHasDoneShow.
 */
package com.iflytek.phoneshow.diy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.activity.album.PhotoComponent;
import com.iflytek.phoneshow.diy.PhotoListAdapter;
import com.iflytek.phoneshow.helper.ThemeShowHelper;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 挑选照片 Fragment
 */
public class SelectPhotosFragment extends Fragment {

    private ThemeShowView mShowView;
    private View mDefaultView;
    private SimpleDraweeView mDefaultPhoto;
    private View mDefaultAddPic;
    private View mRootLayout;
    private RecyclerView mRecyclerView;
    private PhotoListAdapter mPhotosAdapter;
    private LinearLayout mDotsLayout;
    private ImageView[] mPagerDots;
    private PhotoComponent mPhotoComp;

    private Activity mActivity;
    private NetShowBean mNetShowBean;

    public static final String DEF_IMG = "defimg";

    /**
     * Read from the arguments under "Key_loc" and "Key_locnm" and passed unchanged to
     * showBottomMenu; both stay null when no arguments were set.
     */
    private String mLoc;
    private String mLocN;

    /**
     * True while no preview is playing; showTheme sets it false when it builds a show and true
     * when the list empties, and the synchronized accessors let another thread read the latest
     * value.
     */
    private boolean hasDoneShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_photo_fragment, null);
        // Kept for creating dot views and converting dp sizes; cleared in onDestroy.
        mActivity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mLoc = bundle.getString("Key_loc");
            mLocN = bundle.getString("Key_locnm");
        }

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mRootLayout = view.findViewById(R.id.photo_layout);
        mDefaultView = view.findViewById(R.id.default_photo_layout);
        mShowView = (ThemeShowView) view.findViewById(R.id.showview);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.photos_recycler_view);
        mDotsLayout = (LinearLayout) view.findViewById(R.id.photo_dots);

        mRootLayout.setBackgroundResource(R.drawable.psres_select_pic_bg);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<String> list = new ArrayList<String>();
        mPhotosAdapter = new PhotoListAdapter(list, new PhotoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isDeleteView) {
                if (isDeleteView) {
                    // Removing first makes getRealData and getRealCount reflect the deletion
                    // before the preview, selection and empty view are refreshed. Reselecting the
                    // same index then picks the photo that moved into it, e.g. deleting index 1 of
                    // three selects the former third photo.
                    mPhotosAdapter.remove(position);
                    showTheme(mPhotosAdapter.getRealData());
                    onPhotoSelected(position);
                    hideOrShowDefaultView();
                } else {
                    // A plain tap only moves the selection and dots; the preview is not rebuilt.
                    onPhotoSelected(position);
                }
            }

            @Override
            public void onClickAdd() {
                showSelectPicDialog();
            }
        });
        mRecyclerView.setAdapter(mPhotosAdapter);

        mDefaultView = view.findViewById(R.id.default_photo_layout);
        mDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mDefaultPhoto = (SimpleDraweeView) view.findViewById(R.id.default_photo);
        mDefaultAddPic = view.findViewById(R.id.add_diy_pic);
        // The empty-state add button opens the same picker as the adapter's add cell.
        mDefaultAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPicDialog();
            }
        });
    }

    private void onPhotoSelected(int position) {
        // The selection must be set on the adapter first, because onChangeDots reads it back
        // through getSelectedPosition.
        mPhotosAdapter.selected(position);

        mRecyclerView.scrollToPosition(position);

        onChangeDots();
    }

    private void onChangeDots() {

        int selectedPos = mPhotosAdapter.getSelectedPosition();
        int dotsCount = mPhotosAdapter.getRealCount();

        // No dots are drawn for zero or one photo or when nothing is selected (negative position);
        // otherwise the whole row is rebuilt on every call.
        if (dotsCount <= 1 || selectedPos < 0) {
            mDotsLayout.removeAllViews();
        } else {
            mDotsLayout.removeAllViews();
            mPagerDots = new ImageView[dotsCount];
            // Dots are 6 dp square with half that as margin on each side, so neighbours sit 6 dp
            // apart; with four photos and selectedPos 2, the third dot gets the current drawable
            // and the rest the normal one.
            int itemSize = DensityUtil.dpToPx(6.0F, mActivity);
            for (int i = 0; i < dotsCount; i++) {
                ImageView itemImageView = new ImageView(mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                params.setMargins(itemSize / 2, 0, itemSize / 2, 0);
                itemImageView.setLayoutParams(params);
                mPagerDots[i] = itemImageView;
                mDotsLayout.addView(itemImageView);

                if (i == selectedPos) {
                    mPagerDots[i].setBackgroundResource(R.drawable.psres_ic_dian_cur);
                } else {
                    mPagerDots[i].setBackgroundResource(R.drawable.psres_ic_dian_nomal);
                }
            }
        }
    }

    private void handleSelectPhotos(String... photos) {
    	
        // Called from the PhotoComponent callback; after insert the adapter's own selected
        // position is re-applied so the list scrolls to it and the dots match.
        mPhotosAdapter.insert(photos);
        showTheme(mPhotosAdapter.getRealData());
        onPhotoSelected(mPhotosAdapter.getSelectedPosition());
        hideOrShowDefaultView();
    }

    private void showTheme(List<String> realData) {

        // A non-empty list becomes a local show built from the first photo and the full list;
        // hasDoneShow is cleared before playing, and a failed initAndPlay only shows a toast,
        // leaving the new bean in place.
        if (ArrayUtil.isNotEmpty(realData)) {
            mNetShowBean = ThemeShowHelper.createLocalShow(realData.get(0), "2", realData);
            if (mNetShowBean != null) {
                setHasDoneSHow(false);
                boolean isSucc = mShowView.initAndPlay(0, null, mNetShowBean, "18801010101", "归属地", null, null);
                if (!isSucc) {
                    ToastMaker.showShortToast("预览失败");
                }
            }
        } else {
            // With no photos the bean is dropped, so getCurShow returns null, and playback stops.
            mNetShowBean = null;
            mShowView.stopMultImage();
            setHasDoneSHow(true);
        }

    }

    private void initPhotoComp() {
        // Created lazily on first use and reused afterwards; until then onActivityResult has
        // nothing to forward to.
        if (mPhotoComp == null) {
            mPhotoComp = new PhotoComponent(mActivity, new PhotoComponent.IPhotoCallBack() {
                @Override
                public void onSelectPicSuccess(String... photos) {
                    handleSelectPhotos(photos);
                }
            });
        }
    }

    private void showSelectPicDialog() {
        initPhotoComp();
        // Passes the adapter's MAX_PHOTOS cap and the current photo count along with the location
        // values from the arguments.
        mPhotoComp.showBottomMenu(PhotoListAdapter.MAX_PHOTOS, mPhotosAdapter.getRealCount(), getActivity(), mLoc,
                mLocN);
    }

    private void hideOrShowDefaultView() {
        // The empty-state view shows only when the adapter holds no photos; visibility is changed
        // only when it differs.
        final boolean state = mPhotosAdapter.getRealCount() == 0;
        if (state) {
            if (mDefaultView.getVisibility() != View.VISIBLE)
                mDefaultView.setVisibility(View.VISIBLE);
        } else {
            if (mDefaultView.getVisibility() != View.GONE)
                mDefaultView.setVisibility(View.GONE);
        }
    }

    public ArrayList<String> getPhotos() {
        // Returns null rather than an empty list when there are no photos or after onDestroy has
        // cleared the adapter.
        final boolean flag = mPhotosAdapter != null && mPhotosAdapter.getRealCount() > 0;
        return flag ? mPhotosAdapter.getRealData() : null;
    }

    public NetShowBean getCurShow() {
        return mNetShowBean;
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        if (mPhotoComp != null) {
            mPhotoComp.onActivityResult(requestCode, resultCode, data);
        }
    }

    public synchronized void setHasDoneSHow(boolean hasDoneShow) {
        this.hasDoneShow = hasDoneShow;
    }

    public synchronized boolean getHasDoneShow() {
        return hasDoneShow;
    }

    @Override
    public void onDestroy() {
        // The show view is destroyed before the other references are dropped.
        if (mShowView != null) {
            Logger.getDefaultLogger().error("devuser", "SelectPhotoFragment onDestry");
            mShowView.onDestroy();
            mShowView = null;
        }
        mDotsLayout = null;
        mPagerDots = null;
        mPhotoComp = null;
        mDefaultView = null;
        mRecyclerView = null;
        mDotsLayout = null;
        mActivity = null;
        mPhotosAdapter = null;
        super.onDestroy();
    }
}
