/*
 * Gates the save signal behind a login check. sava asks the base presenter to check the login and
 * log in if needed, and the base then calls doTaskWhenLogin, which tells the view to save.
 */
package com.iflytek.phoneshow.diy;

import android.content.Context;

import com.iflytek.phoneshow.detail.BaseNeedLoginPresenter;

public class JustSavaPresenter extends BaseNeedLoginPresenter{

    private Context context;
    private DiyPicView diyPicView;

    public JustSavaPresenter(DiyPicView diyPicView, Context context, String tag){
        super(tag);
        this.diyPicView=diyPicView;
        this.context=context;
    }

    public void sava(){
        checkAndLogin();
    }

    @Override
    protected void clean() {
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected void doTaskWhenLogin(boolean isLogined) {
        diyPicView.savaRsult();
    }
}
