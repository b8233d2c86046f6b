/*
 * Links the title view and logic: loadTittle calls beforLoad on the view, then asks the logic to
 * load with this presenter as listener, and each response is passed unchanged to the view's
 * loadTittle.
 */
package com.iflytek.phoneshow.fragments;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;

public class ThemeTittlePresenter implements HttpRequestListener {

    private IThemeTittle themeTittle;
    private IThemeTittleLogic tittleLogic;

    public ThemeTittlePresenter(IThemeTittleLogic tittleLogic, IThemeTittle themeTittle) {
        this.themeTittle = themeTittle;
        this.tittleLogic = tittleLogic;
    }
    public void loadTittle(){
        themeTittle.beforLoad();
        tittleLogic.loadTittle(this);
    }

    @Override
    public void onRequestResponse(HttpResult result, int exceptionType) {
        this.themeTittle.loadTittle(result,exceptionType);
    }
}
