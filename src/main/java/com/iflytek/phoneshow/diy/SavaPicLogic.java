/*
 * Sends the request that saves a user's photo show. sava fills an m_smartcall with the common
 * request parameters, the show's name, type and joined photo urls, the ring id when a ring is
 * given, and the token, then starts a SmartCallPostRequest under the current SID. The result goes
 * to the caller's listener, and cancel stops the most recent request.
 */
package com.iflytek.phoneshow.diy;

import android.content.Context;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.m_smartcall;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.List;

public class SavaPicLogic {

    private Context context;

    private m_smartcall m_smartcall;

    private SmartCallPostRequest savaRequest;

    public SavaPicLogic(Context context){
        this.context = context;
    }

    public void sava(NetShowBean netShowBean, SmartCallRingInfo ringinfo, HttpRequestListener requestListener) {
        // With a null context nothing is sent, and the listener is never called.
        if (context != null) {
            m_smartcall = new m_smartcall();
            SmartCallReqParamsUtils.setCommonParams(m_smartcall, context);
            m_smartcall.name = netShowBean.name;
            m_smartcall.type = netShowBean.resType;
            // An empty photo list leaves rsurl null.
            m_smartcall.rsurl = buildFileName(netShowBean.url);
            if (ringinfo != null){
                m_smartcall.ringno = ringinfo.id;
            }
            m_smartcall.token = netShowBean.uuid;
            // Each call replaces the stored request, so cancel reaches only the latest one.
            savaRequest = new SmartCallPostRequest(SIDManager.getSID(context), requestListener, m_smartcall);
            savaRequest.startRequest(context);
        }

    }

    public void cancel(){
        if (savaRequest!=null){
            savaRequest.cancel();
            // Clearing the field makes a second cancel do nothing.
            savaRequest =null;
        }
    }

    // Joins the photo urls with "|"
    private String buildFileName(final List<String> photos) {
        final int count = ArrayUtil.size(photos);
        // A count of zero or less gives null instead of an empty string.
        if (count <= 0) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        names.append(photos.get(0));
        // Example: the urls a, b and c give "a|b|c", and a single url comes back unchanged.
        for (int i = 1; i < count; i++) {
            final String p = photos.get(i);
            names.append("|").append(p);
        }
        return names.toString();
    }

}
