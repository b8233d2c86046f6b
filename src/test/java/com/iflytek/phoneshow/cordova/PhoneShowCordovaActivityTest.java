/*
 * Tests that the Mine tab's help entry opens PhoneShowCordovaActivity with its title and a WebView
 * loading ConfigDao's configured address. The intent the tab starts is captured and used to build
 * the activity, so its extras reach the page.
 */
package com.iflytek.phoneshow.cordova;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.user.MineEnv;
import com.iflytek.phoneshow.user.UserFragment;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Help and feedback" on the Mine tab opens the help page at the configured address. */
@RunWith(RobolectricTestRunner.class)
public class PhoneShowCordovaActivityTest {
    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    @Test
    public void helpOpensTheConfiguredHelpPage() throws Exception {
        UserFragment tab = MineEnv.mineTab();
        tab.getView().findViewById(R.id.faq_layout).performClick();
        // The started intent is taken from the tab's activity and passed to buildActivity, as the
        // system would deliver it.
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        PhoneShowCordovaActivity help = Robolectric.buildActivity(PhoneShowCordovaActivity.class, open).setup().get();
        assertEquals("帮助和反馈", ((TextView) help.findViewById(R.id.title)).getText().toString());
        ViewGroup root = (ViewGroup) help.findViewById(R.id.root);
        WebView page = null;
        // Keeps the last WebView among root's direct children; if there is none, page stays null.
        for (int i = 0; i < root.getChildCount(); i++) {
            page = root.getChildAt(i) instanceof WebView ? (WebView) root.getChildAt(i) : page;
        }
        // The loaded address must equal ConfigDao's getAdvUrl value.
        assertEquals(ConfigDao.getInstance().getAdvUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
