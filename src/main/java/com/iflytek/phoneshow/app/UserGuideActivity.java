/*
 * Three-page intro pager in which each page is an ImageFragment showing one guide drawable. Only
 * the last page shows the button, and a tap on it opens HomeTabActivity and finishes this screen.
 */
package com.iflytek.phoneshow.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.iflytek.common.system.PermissionUtils;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.libframework.templates.tab.viewpager.ListPagerAdapter;
import com.iflytek.phoneshow.HomeTabActivity;

public class UserGuideActivity extends PhoneShowBaseActivity implements ImageFragment.OnImageButtonClickedListener {

    private ImageFragment[] imageFragments = new ImageFragment[3];
    private ViewPager viewPager;
    private ListPagerAdapter adapter;

    /**
     * Must hold at least as many entries as imageFragments, since onInitViews indexes it by page
     * position.
     */
    private int[] resIDs = {R.drawable.phoneshow_guide1, R.drawable.phoneshow_guide2,
            R.drawable.phoneshow_guide3};
    private static final int imageButtonRes = R.drawable.phoneshow_guide_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoc = "1009";
        mLocN = "启动引导";
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phone_show_userguide_actitiy;
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Uses viewPager, so findViewById must have run first. The fragments are configured here,
     * before the adapter creates their views, because ImageFragment only applies its settings in
     * onCreateView.
     */
    @Override
    protected void onInitViews() {
        for (int i = 0; i < imageFragments.length; i++) {
            imageFragments[i] = new ImageFragment();
            imageFragments[i].setGlobalImageResource(resIDs[i]);
            if (i == imageFragments.length - 1) {
                imageFragments[i].setImageButtonResource(R.drawable.phoneshow_guide_btn);
                imageFragments[i].setOnImageButtonClickedListener(this);
            } else {
                // Earlier pages get 0, which ImageFragment treats as no button, and they get no
                // listener.
                imageFragments[i].setImageButtonResource(0);
                imageFragments[i].setOnImageButtonClickedListener(null);
            }
        }

        adapter = new ListPagerAdapter(getSupportFragmentManager(), imageFragments);
        viewPager.setAdapter(adapter);

        PermissionUtils.requestStorageAndPhonePermissions(this);
    }

    @Override
    public void onImageButtonClicked(ImageFragment fragment) {
        HomeTabActivity.startActivity(this);
        finish();
    }
}
