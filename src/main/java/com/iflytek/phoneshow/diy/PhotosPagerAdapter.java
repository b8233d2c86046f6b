/*
 * Pages full-size photos from a list of local file paths in a ViewPager. Each page is a freshly
 * inflated SimpleDraweeView that also serves as its own key object. insert and remove change the
 * list and then call notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE,
 * every page is destroyed and rebuilt after each change, so pages stay in line with list indices.
 */
package com.iflytek.phoneshow.diy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;

public class PhotosPagerAdapter extends PagerAdapter {

    private ArrayList<String> photos = new ArrayList<>();

    private Context mContext;

    public PhotosPagerAdapter(Context context) {
        mContext = context;
    }


    public void insert(String... photos) {
        for (String photo : photos) {
            this.photos.add(photo);
        }
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        photos.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated from the application context with no parent, so the layout's root
        // must be a SimpleDraweeView for this cast to hold.
        final SimpleDraweeView drawiePic = (SimpleDraweeView) LayoutInflater.from(PhoneShowAPIImpl.getApplicationContext()).inflate(R.layout.simple_drawee_view, null);
        loadImg(position, drawiePic);
        // A failure to add the view is ignored, and the view is still returned as the page key.
        try {
            container.addView(drawiePic);
        } catch (Exception e) {
        }
        return drawiePic;
    }

    private void loadImg(int position, SimpleDraweeView drawiePic) {
        com.daimajia.slider.library.image.FrescoUtils.setLocalImageFile(drawiePic, photos.get(position).toString());

    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((View) object).setTag(R.id.ic__uri, null);
        container.removeView((View) object);
    }
}
