/*
 * Connects DownLoadMusicLogic to a DiyPicView. The presenter passes itself to the logic as its
 * download listener and forwards each callback to the view. The view is held weakly, so callbacks
 * that arrive after the view has been collected are dropped.
 */
package com.iflytek.phoneshow.diy;

import com.iflytek.phoneshow.http.PSDownloadItem;
import com.iflytek.phoneshow.http.PSDownloadItemListener;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;

import java.lang.ref.WeakReference;

public class DownLoadMusicPresenter implements PSDownloadItemListener {

    private DownLoadMusicLogic downLoadMusicLogic;

    private WeakReference<DiyPicView> mWrf;

    public DownLoadMusicPresenter(DiyPicView diyPicView){
        downLoadMusicLogic = new DownLoadMusicLogic(this);
        mWrf=new WeakReference<DiyPicView>(diyPicView);
    }


    /**
     * Returns the logic's result unchanged: a path when the file is cached, otherwise null, with
     * the outcome arriving later through the callbacks below.
     */
    public String downLoadMusic( SmartCallRingInfo info){
        return downLoadMusicLogic.downLoadMusic(info);
    }
    @Override
    public void onDownloadStart(PSDownloadItem item) {
        // Each callback reads the weak reference again, because the view may have been collected
        // between events.
        DiyPicView diyPicView = mWrf.get();
        if (null != diyPicView){
            diyPicView.onDownloadStart(item);
        }

    }

    @Override
    public void onDownloadProgress(PSDownloadItem item) {
        DiyPicView diyPicView = mWrf.get();
        if (null != diyPicView){
            diyPicView.onDownloadProgress(item);
        }
    }

    @Override
    public void onDownloadComplete(PSDownloadItem item) {
        DiyPicView diyPicView = mWrf.get();
        if (null != diyPicView){
            diyPicView.onDownloadComplete(item);
        }
    }

    @Override
    public void onDownloadError(PSDownloadItem item, int error) {
        DiyPicView diyPicView = mWrf.get();
        if (null != diyPicView){
            diyPicView.onDownloadError(item,error);
        }
    }
}
