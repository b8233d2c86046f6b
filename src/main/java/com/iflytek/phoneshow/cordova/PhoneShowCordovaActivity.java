package com.iflytek.phoneshow.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;

/**
 * Screen with a title bar and a web view that shows a web page of the app (help and feedback, the
 * permission set-up help pages) at the address it is started with.
 */
public class PhoneShowCordovaActivity extends PhoneShowBaseTitleActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_LOC = "loc";

    private WebView mWebView;

    /**
     * Opens the page.
     *
     * @param context context to start from
     * @param url     address of the page
     * @param title   title shown in the title bar
     * @param loc     statistics location of the screen, or null
     * @param locName statistics name of the screen, or null
     */
    public static void startActivity(Context context, String url, String title, String loc, String locName) {
        Intent intent = new Intent(context, PhoneShowCordovaActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_LOC, loc);
        intent.putExtra(KEY_LOCNM, locName);
        context.startActivity(intent);
    }

    @Override
    protected String getCurLoc() {
        return getIntent().getStringExtra(EXTRA_LOC);
    }

    @Override
    protected String getActivtyTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    protected void onClickRightBtn() {
    }

    @Override
    protected View getContentView() {
        mLocN = getIntent().getStringExtra(KEY_LOCNM);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        return mWebView;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
