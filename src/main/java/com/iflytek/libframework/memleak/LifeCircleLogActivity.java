/*
 * Reports each page resume and pause to two analytics back ends. FlowerCollector records page
 * timing keyed by the class name, and AnalyseEventPlatformManager receives an event carrying mLoc,
 * mLocId, mLocN and the subclass's Ext.
 */
package com.iflytek.libframework.memleak;

import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.Ext;
import com.iflytek.sunflower.FlowerCollector;

/**
 * 带生命周期记录的Activity
 */
public class LifeCircleLogActivity extends MemLeakGuardActivity {

    public static final String KEY_LOC ="Key_loc";
    public static final String KEY_LOCNM = "Key_locnm";
    /**
     * Null unless a subclass fills them before onResume; the same values go into both the resume
     * and the pause event.
     */
    protected String mLoc = null;
    protected String mLocId = null;
    protected String mLocN = null;
    
    /**
     * 子类可重写并返回对应的ext
     * @return Ext
     */
    public Ext getExt() {
        return null;
    }

    
    /**
     * 利用SunnFlower进行生命周期记录
     */
    public void notifyPageStart() {
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(getClass().getName());
    }
    
    public void notifyPagePause() {
        FlowerCollector.onPageEnd(getClass().getName());
        FlowerCollector.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        notifyPageStart();
        // The two events differ only in this code: "1" is sent on resume and "2" on pause.
        AnalyseEventPlatformManager.logEvent(this, mLoc, mLocId, mLocN, null, null, null, "1", 0,getExt());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is recorded before onPause, the reverse of the order in notifyPageStart.
        notifyPagePause();
        AnalyseEventPlatformManager.logEvent(this, mLoc,  mLocId, mLocN, null, null, null, "2", 0,getExt());
    }

}
