/*
 * Calls a list screen receives from SelectMusicPresenter: loading, first page, appended page,
 * failures and the item picked.
 */
package com.iflytek.phoneshow.music;

import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;

import java.util.List;

public interface SelectMusicView {
    void setData(List<SmartCallRingInfo> data, boolean hasMore);
    void appendData(List<SmartCallRingInfo> data, boolean hasMore);
    void beforDownloadList();
    void onRequestFail(boolean isAppend,String errMsg);
    void finishActivity(SmartCallRingInfo info);
}
