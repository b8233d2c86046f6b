/*
 * Shows three pages in a ViewPager with a three-tab strip above it, each tab marked by a text
 * colour and an underline. start packs the title, DIY show type, set type and starting page into
 * the intent, and forces page 0 when no user is logged in. onCreate reads the title and type
 * before calling super.onCreate, so both are set while the base class builds the screen.
 * getContentView creates the three fragments, gives each an argument bundle, wires the adapter and
 * paints the tab strip for the starting page. Tab clicks move the pager, onPageSelected repaints
 * the strip, and results from a DIY detail page are forwarded to the DIY fragment.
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

import com.iflytek.common.executor.ExecutorManager;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.res.model.SmartCallColInfo;
import com.iflytek.phoneshow.module.res.model.q_col_sclist;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.q_buylist;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;

public class UserChangeShowActivity extends PhoneShowBaseTitleActivity implements ViewPager.OnPageChangeListener {
    /**
     * These values equal the pager positions 0, 1 and 2 that start's index and setCurrentItem use.
     */
    public static final int REC = 0;
    public static final int PAYED = 1;
    public static final int DIY = 2;
    /**
     * Carried in the KEY_SET_TYPE extra; getCurLoc picks its code from this value.
     */
    public static final int TYPE_NET = 1;
    public static final int TYPE_LOCAL = 2;
    FragmentPagerAdapter mAdapter;
    private TextView mTab1Tv;
    private TextView mTab2Tv;
    private TextView mTab3Tv;
    private View mTab1Line;
    private View mTab2Line;
    private View mTab3Line;
    private ViewPager mViewaPager;
    private View mTab1;
    private View mTab2;
    private View mTab3;
    /**
     * The list order fixes the pager positions, and the argument bundles are attached by index 0,
     * 1 and 2, so reordering it would pair pages with the wrong arguments.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private int mType = TYPE_NET;
    private UserDiyFragment userDiyFragment;
    private String mTitleStr;
    private UserPayedFragment userPayedFragment;

    private static final int BUY_REQUEST_CODE = 101;
    private static final String DIY_SHOW_TYPE = "diy_show_type";
    private static final String KEY_SET_TYPE = "key_set_type";
    private static final String KEY_INDEX = "index";
    private static final String KEY_TITLE = "title";

    /**
     * A logged-out user always starts on page 0, whatever index was asked for.
     */
    public static void start(Context from, int index, String showType, String title, int type) {
        Intent intent = new Intent(from, UserChangeShowActivity.class);
        intent.putExtra(DIY_SHOW_TYPE, showType);
        intent.putExtra(KEY_SET_TYPE, type);
        if(UserManager.getInstance(from).isLogin()) {
            intent.putExtra(KEY_INDEX, index);
        } else {
            intent.putExtra(KEY_INDEX, 0);
        }

        intent.putExtra(KEY_TITLE, title);
        from.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent data = getIntent();
        mTitleStr = data.getStringExtra(KEY_TITLE);
        // Falls back to TYPE_NET when the extra is missing.
        mType = data.getIntExtra(KEY_SET_TYPE, TYPE_NET);
        super.onCreate(savedInstanceState);
        mTitleTv.setText(mTitleStr);
    }

    @Override
    protected String getCurLoc() {
        // Any value other than TYPE_NET, not only TYPE_LOCAL, yields "2003".
        return mType == TYPE_NET? "2004" : "2003";
    }

    @Override
    protected View getContentView() {
        Intent data = getIntent();
        View contentView = LayoutInflater.from(this).inflate(R.layout.psres_change_showactitiy, null);
        mTab1 = contentView.findViewById(R.id.tab1);
        mTab1Tv = (TextView) contentView.findViewById(R.id.tab1_tv);
        mTab1Line = contentView.findViewById(R.id.tab1_line);
        mTab2 = contentView.findViewById(R.id.tab2);
        mTab2Tv = (TextView) contentView.findViewById(R.id.tab2_tv);
        mTab2Line = contentView.findViewById(R.id.tab2_line);
        mTab3 = contentView.findViewById(R.id.tab3);
        mTab3Tv = (TextView) contentView.findViewById(R.id.tab3_tv);
        mTab3Line = contentView.findViewById(R.id.tab3_line);

        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);
        mTab1Tv.setOnClickListener(this);
        mTab2Tv.setOnClickListener(this);
        mTab3Tv.setOnClickListener(this);


        mViewaPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // A limit of 3 covers all three pages, so none of them is destroyed while swiping.
        mViewaPager.setOffscreenPageLimit(3);
        // This first page gets its arguments later through mFragments.get(0), so no separate field
        // holds it.
        mFragments.add(new UserPayedFragment());
        userPayedFragment = new UserPayedFragment();
        mFragments.add(userPayedFragment);
        String showType = data.getStringExtra(DIY_SHOW_TYPE);
        userDiyFragment = new UserDiyFragment().setShowType(showType);
        mFragments.add(userDiyFragment);

        // The column info comes from the shared dataMap and may be null; the request id is then
        // null, and the bundle still stores the null info.
        SmartCallColInfo info = (SmartCallColInfo) ExecutorManager.getInstance().dataMap.get("key_home_first_res");
        Bundle b1 = new Bundle();
        q_col_sclist params1 = new q_col_sclist();
        params1.id = info != null ? info.id : null;
        b1.putSerializable("key_from_col", info);
        b1.putSerializable("key_req_params", params1);
        b1.putInt("key_res_type", 1);
        b1.putString("Key_loc", mLoc);
        mFragments.get(0).setArguments(b1);


        Bundle b2 = new Bundle();
        // The second page gets an empty buy-list request, request code 101 and resource type 0,
        // where the first page used 1.
        q_buylist params2 = new q_buylist();
        b2.putSerializable("key_req_params", params2);
        b2.putInt("req.code", BUY_REQUEST_CODE);
        b2.putInt("key_res_type", 0);
        b2.putString("Key_loc", mLoc);
        mFragments.get(1).setArguments(b2);

        Bundle b3 = new Bundle();
        b3.putString("Key_loc", mLoc);
        // The third page gets only the loc string; its show type was already set through
        // setShowType.
        mFragments.get(2).setArguments(b3);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances, so the argument bundles set above are the ones
                // the pages see.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewaPager.setAdapter(mAdapter);
        mViewaPager.addOnPageChangeListener(this);
        // A missing extra means page 1; start always puts an index, so this default applies only
        // to intents built elsewhere. The switch paints the strip for the starting page, and an
        // index outside 0 to 2 leaves it unpainted.
        int index = data.getIntExtra(KEY_INDEX, 1);
        mViewaPager.setCurrentItem(index);
        switch (index) {
            case 0:
                mTab1Line.setVisibility(View.VISIBLE);
                mTab2Line.setVisibility(View.GONE);
                mTab3Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case 1:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.VISIBLE);
                mTab3Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case 2:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.GONE);
                mTab3Line.setVisibility(View.VISIBLE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tab container and its label both respond. Only the pager position changes here;
        // onPageSelected does the repainting.
        if(v == mTab1 || v == mTab1Tv) {
            mViewaPager.setCurrentItem(0);
        } else if (v == mTab2 || v == mTab2Tv) {
            mViewaPager.setCurrentItem(1);
        } else if (v == mTab3 || v == mTab3Tv ) {
            mViewaPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onClickRightBtn() {

    }

    @Override
    protected String getActivtyTitle() {
        return mTitleStr;
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected tab shows its underline in the selected colour, and the other two hide
        // their underlines and use the normal colour.
        switch (position) {
            case 0:
                mTab1Line.setVisibility(View.VISIBLE);
                mTab2Line.setVisibility(View.GONE);
                mTab3Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case 1:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.VISIBLE);
                mTab3Line.setVisibility(View.GONE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                break;
            case 2:
                mTab1Line.setVisibility(View.GONE);
                mTab2Line.setVisibility(View.GONE);
                mTab3Line.setVisibility(View.VISIBLE);
                mTab1Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab2Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_nor));
                mTab3Tv.setTextColor(getResources().getColor(R.color.psres_history_tab_sel));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of viewing a DIY show's detail page
        if(requestCode == UserShowHistoryActivity.USER_DIY_REQUEST_CODE && userDiyFragment != null) {
            userDiyFragment.onDiyDetailResult(resultCode, data);
        }
    }
}
