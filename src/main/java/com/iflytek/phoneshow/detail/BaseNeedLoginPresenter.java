/*
 * Base for presenters whose task needs a logged-in user. checkAndLogin calls
 * doTaskWhenLogin(false) at once if the user is logged in. Otherwise it registers a receiver for
 * the "loginsuc" broadcast and shows the login dialog. When that broadcast arrives, the receiver
 * unregisters itself and calls doTaskWhenLogin(true), but only if UserManager confirms the login.
 * onDestroy calls clean and then unregisters any pending receiver; subclasses supply the Context
 * used for all of this.
 */
package com.iflytek.phoneshow.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.user.UserLogic;

import java.lang.ref.WeakReference;

public abstract class BaseNeedLoginPresenter {

    protected String mLoc;

    private static class UserLoginBroadcastReceiver extends BroadcastReceiver {

        /**
         * A weak reference keeps a pending registration from holding the presenter in memory; if
         * the presenter has been collected, the broadcast is ignored.
         */
        private WeakReference<BaseNeedLoginPresenter> lRef;

        public UserLoginBroadcastReceiver(BaseNeedLoginPresenter l) {
            super();
            lRef = new WeakReference<BaseNeedLoginPresenter>(l);
        }

        @Override
        public void onReceive(Context context, final Intent data) {
            BaseNeedLoginPresenter presenter = lRef.get();
            if (presenter != null && "loginsuc".equals(data.getAction())) {
                // Unregisters before checking login status, so one "loginsuc" broadcast ends the
                // wait even when the login check then fails.
                presenter.unRegisterReceiver();
                if (UserManager.getInstance(context)
                               .isLogin())
                    presenter.doTaskWhenLogin(true);
            }
        }
    }

    private UserLoginBroadcastReceiver loginReceiver;

    public BaseNeedLoginPresenter(String mLoc) {
        this.mLoc = mLoc;
    }

    protected abstract Context getContext();

    protected abstract void doTaskWhenLogin(boolean isResume);

    protected abstract void clean();

    private void unRegisterReceiver() {
        Context context = getContext();
        // Acts only when a receiver is pending and a context exists; clearing the field makes
        // repeated calls do nothing.
        if (loginReceiver != null && context != null) {
            context.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    public void onResume() {

    }

    public void onDestroy() {
        clean();
        unRegisterReceiver();
    }

    public void checkAndLogin() {
        Context context = getContext();
        boolean isLogin = UserManager.getInstance(context)
                                     .isLogin();
        if (isLogin) {
            doTaskWhenLogin(false);
        } else {
            // Drops any receiver from an earlier call first, so repeated calls leave at most one
            // registered.
            unRegisterReceiver();
            IntentFilter filter = new IntentFilter("loginsuc");
            loginReceiver = new UserLoginBroadcastReceiver(this);
            // With a null context the receiver is created but never registered, and no dialog is
            // shown.
            if (context != null) {
                context.registerReceiver(loginReceiver, filter);
                UserLogic mUserLogic = new UserLogic(context, mLoc);
                mUserLogic.showLoginDlg();
            }
        }
    }

}
