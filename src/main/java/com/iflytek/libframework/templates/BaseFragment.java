package com.iflytek.libframework.templates;

import android.support.v4.app.Fragment;

import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.sunflower.FlowerCollector;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 统计定位参数
     */
    protected String mLoc, mLocid, mLocN;

    /**
     * The first setUserVisibleHint call only clears this flag. Later calls report start or pause
     * while the fragment is resumed (a pager sets the hint before the page is attached; onResume
     * reports that start).
     */
    boolean mIsFirst = true;

    /**
     * 通知统计打开界面
     */
    public void notifyPageStart() {
        FlowerCollector.onPageStart(this.getClass().getName());
        // Page events are logged only when mLoc is non-empty. "1" marks a start and "2" marks a
        // pause.
        if (StringUtils.isNotEmpty(mLoc))
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, mLocid, mLocN, null, null,
                    null, "1", 0, null);
    }

    /**
     * 通知统计关闭界面
     */
    public void notifyPagePause() {
        FlowerCollector.onPageEnd(this.getClass().getName());
        if (StringUtils.isNotEmpty(mLoc))
            AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, mLocid, mLocN, null, null,
                    null, "2", 0, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mIsFirst || !isResumed()) {
            mIsFirst = false;
            return;
        }
        if (isVisibleToUser)
            notifyPageStart();
        else
            notifyPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyPagePause();
    }

}
