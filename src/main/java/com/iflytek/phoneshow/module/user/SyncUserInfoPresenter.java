package com.iflytek.phoneshow.module.user;

import android.content.Context;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libdaemonprocess.DaemonTask;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;

/**
 * Startup task that refreshes the logged-in user's stored profile from the server (q_muser).
 * Nothing is done when nobody is logged in; on any failure the stored profile stays as it was.
 */
public class SyncUserInfoPresenter implements HttpRequestListener, DaemonTask {

    private SmartCallGetRequest<q_muser> request;
    private Context context;

    @Override
    public void doTaskAsync(Context context) {
        this.context = context.getApplicationContext();
        if (null != request) {
            request.cancel();
            request = null;
        }
        if (!UserManager.getInstance(context).isLogin()) {
            return;
        }
        q_muser params = new q_muser();
        SmartCallReqParamsUtils.setCommonParams(params, context);
        request = new SmartCallGetRequest<q_muser>(SIDManager.getSID(context), this, params);
        request.startRequest(context);
    }

    @Override
    public void onRequestResponse(HttpResult result, int code) {
        if (0 == code && null != result && result.requestSuc()) {
            MatrixUser user = ((MatrixUserResult) result).data;
            UserManager userManager = UserManager.getInstance(context);
            // A reply for a user who has logged out meanwhile is dropped.
            if (user != null && userManager.isLogin() && user.userid != null
                    && user.userid.equals(userManager.getUsid())) {
                userManager.saveUserInfo(user);
            }
        }
    }
}
