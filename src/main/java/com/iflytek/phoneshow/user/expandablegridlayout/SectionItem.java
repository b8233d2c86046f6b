/*
 * Wraps one grid cell's data, which is either an uploaded-show item or a base-info record;
 * getContent returns whichever one is set.
 */
package com.iflytek.phoneshow.user.expandablegridlayout;

import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.upload.NetShowUploadItem;

public class SectionItem {

    private final NetShowUploadItem bean;
    private final SmartCallBaseInfo info;

    public SectionItem(NetShowUploadItem bean, SmartCallBaseInfo info) {
        this.bean = bean;
        this.info = info;
    }

    public Object getContent() {
        // The upload bean wins when both are set. The result is null only when both are null.
        return bean != null ? bean : (info != null ? info : null);
    }
}
