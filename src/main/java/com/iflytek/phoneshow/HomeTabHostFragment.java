/*
 * Bottom tab bar with two tabs, square and mine, plus a create button that logs an event and opens
 * the DIY picture screen. doCreateView inflates the bar, registers the tab views in order, selects
 * tab 0 and registers a receiver; onDestroy unregisters it. Clicks are handled by
 * HomeTabOnclickLogic, and doSwitchTab updates which tab image is selected while mCurIndex tracks
 * the current tab. The receiver shows a red dot on the mine tab for download updates and hides it
 * when the friend view is entered.
 */
package com.iflytek.phoneshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.common.system.NetworkUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.templates.tab.AbstractTabHostFragment;
import com.iflytek.libframework.templates.tab.TabSource;
import com.iflytek.libframework.templates.tab.TabLogic;
import com.iflytek.phoneshow.diy.PhoneShowDiyPicActivity;
import com.iflytek.phresanduser.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTabHostFragment extends AbstractTabHostFragment implements View.OnClickListener {
    private View tabView;
    private List<View> tabs;
    private View squareTab;
    private View myTab;
    private View squareTabImage;
    private View MineTabImage;
    private View mineTabNotify;

    public static final int HOME_TAB_COUNT = 2;

    private Handler handler = new Handler();

    private View mMenuOverlay;

    private int mCurIndex;

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tabView = inflater.inflate(R.layout.psres_home_tab_fragment, null);
        tabs = new ArrayList<View>(HOME_TAB_COUNT);
        squareTab = tabView.findViewById(R.id.psres_squaretab);
        squareTabImage = tabView.findViewById(R.id.psres_squaretab_image);
        MineTabImage = tabView.findViewById(R.id.psres_mytab_image);
        myTab = tabView.findViewById(R.id.psres_mytab);
        mMenuOverlay = tabView.findViewById(R.id.psres_make);
        mMenuOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, null, null, "80", 0, null);
                PhoneShowDiyPicActivity.startActivity(getActivity());
            }
        });
        // Insertion order defines the tab indices: squareTab is 0 and myTab is 1, matching the
        // index checks in doSwitchTab and setTabs.
        tabs.add(squareTab);
        tabs.add(myTab);
        setTabs(0);
        mineTabNotify = tabView.findViewById(R.id.psres_mytab_notify);
        mineTabNotify.setVisibility(View.INVISIBLE);
        registerReceiver();
        return tabView;
    }

    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("download.show.red.point");
        mFilter.addAction("action_enter_friend_view");//进入了好友秀界面
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    private void unRegisterReceiver() {
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }


    @Override
    protected Class<? extends TabLogic> getLogicClass() {
        return HomeTabOnclickLogic.class;
    }

    @Override
    protected void doSwitchTab(int index) {
        // Indices outside 0 and 1 are ignored, matching HOME_TAB_COUNT of 2.
        if (index > 1 || index < 0) {
            return;
        }
        setTabs(index);
    }

    @Override
    protected List<View> getTabViews() {
        return tabs;
    }

    @Override
    public int queryTabCount(TabSource info) {
        return HOME_TAB_COUNT;
    }


    @Override
    public int getTabHeight(Context context) {
        return -1;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * mCurIndex is read by the receiver to decide on the red dot; selecting tab 1 also hides the
     * dot so it does not stay visible while the mine page is shown.
     */
    private void setTabs(int index) {
        mCurIndex = index;
        if (index == 0) {
            squareTabImage.setSelected(true);
            MineTabImage.setSelected(false);
        } else if (index == 1) {
            squareTabImage.setSelected(false);
            MineTabImage.setSelected(true);
            mineTabNotify.setVisibility(View.INVISIBLE);
        }
    }

    private String mLoc = "1004";

    private String mLocN = "创作";

    /**
     * Registered in doCreateView and set to null after unregistering, so onDestroy cannot
     * unregister it twice.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive after the fragment detaches or while the activity finishes
            // are dropped, so getActivity() is never used when it is null.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if ("download.show.red.point".equals(action)) {
                // The dot appears only when the mine tab is not current, the active network is not
                // Wi-Fi, and at least one count is positive. Example: on mobile data with
                // mCurIndex 0, extras of 0 updated and 3 new show the dot, while both at 0 leave
                // it unchanged.
                if (mCurIndex != 1 && !NetworkUtils.isWifiType(NetworkUtils.getActiveNetworkName(getActivity()))) {//当前不是在我用秀秀界面
                    int updateNum = intent.getIntExtra("extra_updata_user_num", 0);
                    int newUpdateNums = intent.getIntExtra("extra_new_user_num", 0);
                    if (updateNum > 0 || newUpdateNums > 0) {
                        mineTabNotify.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("action_enter_friend_view".equals(action)) {
                mineTabNotify.setVisibility(View.INVISIBLE);
            }
        }
    };

    Runnable jumpMakePicRunnable = new Runnable() {

        @Override
        public void run() {
            PhoneShowDiyPicActivity.startActivity(getActivity());
        }
    };
}
