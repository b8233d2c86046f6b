/*
 * Walks the user through phone permission settings as a pager of full-screen fragments. A tip page
 * comes first and last, and PermissionFragment pages in between are built from the phone's
 * PermissionInfo and an IPermissionOpen picked by phone type. A ColorAnimationView behind the
 * pager blends through one color per page as the user scrolls. A row of dots and a bouncing down
 * arrow track the current page. onInitViews loads the permission data, stores the installed
 * security app names in the static securityApps, then builds the pager; the page listener keeps
 * viewpagerPos, the dots and the arrow in step.
 */
package com.iflytek.phoneshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.util.AppUtil;
import com.iflytek.phoneshow.app.R;
import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.libframework.templates.tab.viewpager.ListPagerAdapter;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.domain.PermissionInfo;
import com.iflytek.phoneshow.fragments.PermissionFragment;
import com.iflytek.phoneshow.fragments.PermissionFragmentTip;
import com.iflytek.phoneshow.permission.IPermissionOpen;
import com.iflytek.phoneshow.permission.utils.PermissionTools;
import com.iflytek.phoneshow.views.ColorAnimationView;
import com.iflytek.phoneshow.views.DirectionalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限设置界面
 *
 */

public class PermissionActivity1 extends PhoneShowBaseActivity implements View.OnClickListener {

    private DirectionalViewPager myViewPager;
    private ColorAnimationView activityBg;
    /**
     * Page count before the SDK check; initUI adds one on API 18 and above, and every per-page
     * array is sized from the final value.
     */
    private int PAGER_COUNT = 6;
    private View[] dots;
    private LinearLayout dotContainer;
    private BizBaseFragment[] fragments;
    /**
     * One background color per page; its length must equal PAGER_COUNT, so initUI swaps in a
     * seven-entry array when it adds a page.
     */
    private int[] colors = new int[] {
        0xff2bcdc1, 0xff0fc1a1, 0xffa0d69c, 0xff58dacf, 0xff61d2dc, 0xff41b3d3
    };
    /**
     * Last selected page, so onPageSelected knows which dot to turn off.
     */
    private int viewpagerPos = 0;
    private PermissionInfo mPermissionInfo;
    private Animation tipAnimate;
    private View backBtn;
    private TextView titleView;
    private View rightBtn;
    private View downBtn;
    private View headTittle;

    /**
     * Sets no task flags, so callers pass an Activity context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PermissionActivity1.class);
        context.startActivity(intent);
    }

    @Override
    protected String getCurLoc() {
        return "2008";
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_activity_permission_vertival;
    }

    @Override
    protected void findViewById() {
        downBtn = findViewById(R.id.downBtn);
        myViewPager = (DirectionalViewPager) findViewById(R.id.myViewPager);
        dotContainer = (LinearLayout) findViewById(R.id.dotContainer);
        activityBg = (ColorAnimationView) findViewById(R.id.activityBg);
        headTittle = findViewById(R.id.headTittle);

        backBtn = findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.titleView);
        rightBtn = findViewById(R.id.rightBtn);
    }

    @Override
    protected void onInitViews() {
        mPermissionInfo = PermissionTools.getPhonePermissionInfo();
        // Fills the static securityApps, which other classes can read, and as a side effect
        // appends each found name to securityList.
        securityApps = getSecurityAPP();
        tipAnimate = AnimationUtils.loadAnimation(this, R.anim.translate_up_down_repeat);
        downBtn.startAnimation(tipAnimate);
        initUI();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.backBtn) {
            finish();

        }
    }

    private void initUI() {
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        downBtn.setOnClickListener(this);
        titleView.setText(getString(R.string.phoneshow_not_show));
        myViewPager.setOrientation(1);
        IPermissionOpen permissionOpen = PermissionTools.getPermissionOpenByPhoneType();
        // On API 18 and above PAGER_COUNT goes from 6 to 7 and the color array grows to seven
        // entries, keeping one color per page for ColorAnimationView.
        if(Build.VERSION.SDK_INT >= 18){ //android4.3 以上多加一页
            PAGER_COUNT ++ ;
            colors = new int[] {
                    0xff2bcdc1, 0xff0fc1a1, 0xffa0d69c, 0xff58dacf, 0xff61d2dc, 0xff69cce9, 0xff41b3d3
            };
        }
        fragments = new BizBaseFragment[PAGER_COUNT];
        for (int i = 0; i < PAGER_COUNT; i++) {
            // The first and last index get a tip page, told its index and the page count, whose
            // listener returns to page 0. With 7 pages, indices 1 to 5 become PermissionFragment
            // pages.
            if (i == 0 || i == PAGER_COUNT - 1) {
                fragments[i] = new PermissionFragmentTip().setData(i,
                    getOnclickListener(), PAGER_COUNT);
            } else {
                fragments[i] = new PermissionFragment().setData(i, mPermissionInfo,
                    permissionOpen);
            }
        }

        myViewPager.setAdapter(new ListPagerAdapter(getSupportFragmentManager(), fragments));
        myViewPager.setCurrentItem(0);
        // Each dot is followed by a 3dp spacer view, so dotContainer gets two children per page,
        // while dots keeps only the dot views, indexed by page.
        dots = new View[fragments.length];
        int size = AppUtil.dipToPx(this, 6.0F);
        int paddingSize = AppUtil.dipToPx(this, 3.0F);
        for (int i = 0; i < PAGER_COUNT; i++) {
            View dot = new View(this);
            View img = new View(this);
            dot.setBackgroundResource(R.drawable.phoneshow_dot_bg);
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(size, size);
            ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(paddingSize, paddingSize);
            dot.setLayoutParams(margin);
            img.setLayoutParams(param);
            dot.setEnabled(false);
            dotContainer.addView(dot);
            dotContainer.addView(img);
            dots[i] = dot;
        }

        // The enabled state marks the current page; only dot 0 starts enabled because the pager
        // opens on item 0.
        dots[0].setEnabled(true);

        // The page listener is registered through activityBg, which receives the pager, page count
        // and colors just before.
        activityBg.setmViewPager(myViewPager, PAGER_COUNT, colors);
        activityBg.setOnPageChangeListener(getPagerListener());
    }

    /**
     * Moves the enabled state from lastPos to i, then handles the arrow at the end. Stepping from
     * the second-to-last to the last page cancels the bounce and hides the arrow. Stepping back
     * shows it and restarts the bounce with a freshly loaded animation. With 7 pages, 5 to 6 hides
     * it and 6 to 5 restarts it.
     */
    private void refreshDot(int i, int lastPos) {
        if (dots != null) {
            dots[i].setEnabled(true);
            dots[lastPos].setEnabled(false);
        }
        if (lastPos == PAGER_COUNT - 2 && i == PAGER_COUNT - 1) {
            if (tipAnimate != null) {
                tipAnimate.cancel();
            }
            downBtn.clearAnimation();
            downBtn.setVisibility(View.INVISIBLE);
        } else if (lastPos == PAGER_COUNT - 1 && i == PAGER_COUNT - 2) {
            downBtn.setVisibility(View.VISIBLE);
            tipAnimate = AnimationUtils.loadAnimation(this, R.anim.translate_up_down_repeat);
            downBtn.startAnimation(tipAnimate);
        }
    }

    private ViewPager.OnPageChangeListener getPagerListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Maps the scroll position onto 0 to 3000 for seek as (page + offset) / last
                // index. With 7 pages, halfway between page 2 and 3 gives 2.5 / 6 * 3000 = 1250.
                // The zero check keeps a one-page pager from dividing by zero.
                int count = PAGER_COUNT - 1;
                if (count != 0) {
                    activityBg.seek((int) ((arg0 + arg1) / count * 3000));
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                // Hides the arrow on the last page and shows it on others, before refreshDot
                // applies its own transition handling.
                if(arg0 == PAGER_COUNT - 1){
                    downBtn.setVisibility(View.GONE);
                }else{
                    downBtn.setVisibility(View.VISIBLE);
                }

                // Saves the previous page before overwriting viewpagerPos, since refreshDot needs
                // both.
                int lastPos = viewpagerPos;
                viewpagerPos = arg0;
                refreshDot(arg0, lastPos);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
    }

    private View.OnClickListener getOnclickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewPager != null) {
                    myViewPager.setCurrentItem(0);
                }
            }
        };
    }


    /**
     * Checked in order; the index of each installed package picks the display name getSecurityAPP
     * appends.
     */
    private static final String[] SECURITY_APPS = {"com.qihoo360.mobilesafe",
        "com.tencent.qqpimsecure", "cn.opda.a.phonoalbumshoushou", "com.ijinshan.mguard"};

    /**
     * 用于获取用户手机中安全软件名称
     */
    public static String securityApps;

    /**
     * Gets one display name per installed package found, in array order, each time getSecurityAPP
     * runs.
     */
    public List<String> securityList = new ArrayList<>();

    /**
     * 获取安全软件
     */
    private String getSecurityAPP() {
        // Joins the names of installed security apps with the Chinese enumeration comma. The comma
        // goes in only when securityList already holds a name, so if just the second and fourth
        // packages are installed, the result is their two names with one separator. The result is
        // an empty string when none is installed.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < SECURITY_APPS.length; i++) {
            //检测安全软件是否安装
            if (PhoneShowAPIImpl.isPkgInstalled(SECURITY_APPS[i])) {
                if (i == 0) {
                    builder.append("360卫士");
                    securityList.add("360卫士");
                } else if (i == 1) {
                    if (securityList.size() != 0) {
                        builder.append("、手机管家");
                    } else {
                        builder.append("手机管家");
                    }
                    securityList.add("手机管家");
                } else if (i == 2) {
                    if (securityList.size() != 0) {
                        builder.append("、百度卫士");
                    } else {
                        builder.append("百度卫士");
                    }
                    securityList.add("百度卫士");
                } else if (i == 3) {
                    if (securityList.size() != 0) {
                        builder.append("、金山手机卫士");
                    } else {
                        builder.append("金山手机卫士");
                    }
                    securityList.add("金山手机卫士");
                }
            }
        }
        return builder.toString();
    }
}
