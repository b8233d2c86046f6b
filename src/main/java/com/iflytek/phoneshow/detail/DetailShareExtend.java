/*
 * Gives ShareDialog an extra layout, psres_share_detail_extend, and nothing else: the share view
 * list is null and no click handlers are bound.
 */
package com.iflytek.phoneshow.detail;

import android.view.View;

import com.iflytek.phoneshow.dialog.ShareDialog;
import com.iflytek.phresanduser.R;

import java.util.List;

public class DetailShareExtend implements ShareDialog.IShareExtend {
    
    @Override
    public int getLayoutId() {
        
        return R.layout.psres_share_detail_extend;
    }
    
    @Override
    public List<View> getShareViewList() {
    
        return null;
    }
    
    @Override
    public void onSetClickEvent(View mainView,
                                final String shareTitle,
                                final String shareUrl) {

    }
    
}
