/*
 * Hosts a two-page history screen: the user's paid items on page 0 and their DIY items on page 1,
 * with two tab headers above a ViewPager. getContentView builds both fragments, hands them their
 * request arguments and picks the first page from the "index" extra. Tab taps, page swipes and
 * that first pick all go through the same styling: the selected tab gets its underline and
 * selected colour, and the other tab loses them. Activity results are passed to whichever fragment
 * owns the request code.
 */
package com.iflytek.phoneshow.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.user.q_buylist;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;

/**
 * Shows the user's show history.
 * pay history, diy history
 */
public class UserShowHistoryActivity extends PhoneShowBaseTitleActivity implements ViewPager.OnPageChangeListener {
    FragmentPagerAdapter mAdapter;
    private ViewPager mViewaPager;
    private View mTab1;
    private TextView mTab1Tv;
    private View mTab1Line;
    private View mTab2;
    private TextView mTab2Tv;
    private View mTab2Line;

    /**
     * PAYED and DIY serve both as ViewPager page indexes and as values of the "index" extra, so
     * they must match the order in which the fragments are added to mFragments.
     */
    public static final int PAYED = 0;
    public static final int DIY = 1;
    private static final String KEY_INDEX = "index";
    /**
     * The pager adapter reads pages from this list by position, so the paid fragment has to sit at
     * index 0 and the DIY fragment at index 1.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * onActivityResult uses these codes to route results: 123 goes to the paid fragment and 456 to
     * the DIY fragment.
     */
    private static final int BUY_REQUEST_CODE = 123;
    public static final int USER_DIY_REQUEST_CODE = 456;
    private UserPayedFragment userPayedFragment;
    private UserDiyFragment userDiyFragment;

    /**
     * Any caller can open the screen on a given page. index should be PAYED or DIY, and loc
     * travels under the same "Key_loc" key that the fragments' arguments use.
     */
    public static void start(Context context, int index, String loc) {
        Intent intent = new Intent(context, UserShowHistoryActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra("Key_loc", loc);
        context.startActivity(intent);
    }


    @Override
    protected View getContentView() {
        mLocN = "用户资源历史";
        View view = LayoutInflater.from(this).inflate(R.layout.psres_show_history_actitiy, null);
        mTab1 = view.findViewById(R.id.tab1);
        mTab1Tv = (TextView) view.findViewById(R.id.tab1_tv);
        mTab1Line = view.findViewById(R.id.tab1_line);
        mTab2 = view.findViewById(R.id.tab2);
        mTab2Tv = (TextView) view.findViewById(R.id.tab2_tv);
        mTab2Line = view.findViewById(R.id.tab2_line);
        // Both the tab container and its label register this activity, so onClick has to accept
        // either view for each tab.
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab1Tv.setOnClickListener(this);
        mTab2Tv.setOnClickListener(this);

        mViewaPager = (ViewPager) view.findViewById(R.id.viewpager);
        userPayedFragment = new UserPayedFragment();
        mFragments.add(userPayedFragment);
        // The DIY fragment gets its own Bundle holding only the location. The paid fragment's
        // Bundle is built below.
        userDiyFragment = new UserDiyFragment().setShowType("show_type_loc_upload");
        Bundle mBundle = new Bundle();
        mBundle.putString("Key_loc", mLoc);
        userDiyFragment.setArguments(mBundle);
        mFragments.add(userDiyFragment);

        Bundle bundle = new Bundle();
        // The paid fragment receives its request parameters, the request code that
        // onActivityResult checks, and the location. mFragments.get(0) is the same object as
        // userPayedFragment.
        bundle.putSerializable("key_req_params", new q_buylist());
        bundle.putInt("req.code", BUY_REQUEST_CODE);
        bundle.putString("Key_loc", mLoc);
        mFragments.get(0).setArguments(bundle);

        // getItem returns the instances held in mFragments rather than creating new ones. The
        // count is fixed at 2 to match the two fragments added above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mViewaPager.setAdapter(mAdapter);
        // The listener is added before the initial setCurrentItem. That call only fires
        // onPageSelected when the page actually changes, so opening on page 0 gets no callback,
        // and the switch below styles the tabs directly.
        mViewaPager.addOnPageChangeListener(this);
        int i = getIntent().getIntExtra(KEY_INDEX, 0);
        // Only 0 and 1 are handled. Any other index leaves the tabs as the layout inflates them.
        switch (i) {
            case PAYED:
                mTab1Line.setVisibility(View.VISIBLE);
                mTab2Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case DIY:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.VISIBLE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                break;
        }
        mViewaPager.setCurrentItem(i);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and only clicks on the four tab views are handled
        // here.
        super.onClick(v);
        if (v == mTab1 || v == mTab1Tv) {
            // setCurrentItem also triggers onPageSelected when the page changes, which applies the
            // same styling again.
            mViewaPager.setCurrentItem(PAYED);
            mTab1Line.setVisibility(View.VISIBLE);
            mTab2Line.setVisibility(View.GONE);
            mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
            mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
        } else if (v == mTab2 || v == mTab2Tv) {
            mViewaPager.setCurrentItem(DIY);
            mTab1Line.setVisibility(View.GONE);
            mTab2Line.setVisibility(View.VISIBLE);
            mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
            mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
        }
    }

    @Override
    protected String getCurLoc() {
        return "2005";
    }

    @Override
    protected void onClickRightBtn() {
    }

    @Override
    protected String getActivtyTitle() {
        return "我的";
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Keeps the tab headers in sync when the user swipes between pages instead of tapping a tab.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case PAYED:
                mTab1Line.setVisibility(View.VISIBLE);
                mTab2Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case DIY:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.VISIBLE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null checks cover a result that arrives before getContentView has created the
        // fragments. Unknown request codes are ignored here after the base class sees them.
        if (requestCode == BUY_REQUEST_CODE && userPayedFragment != null) {
            userPayedFragment.onBuyDetailResult(resultCode, data);
        } else if (requestCode == USER_DIY_REQUEST_CODE && userDiyFragment != null) {
            userDiyFragment.onDiyDetailResult(resultCode, data);
        }
    }
}
