/*
 * Sets s1 as the logged-in user's network show by sliding with false, logging in at the prompt and
 * sliding again, then checks the phone's record, the server's user entry and that the share guide
 * fragment appeared.
 */
package com.iflytek.phoneshow.detail;

import static com.iflytek.phoneshow.detail.DetailFixture.login;
import static com.iflytek.phoneshow.detail.DetailFixture.openDetail;
import static com.iflytek.phoneshow.detail.DetailFixture.serverData;
import static com.iflytek.phoneshow.detail.DetailFixture.slide;
import static com.iflytek.phoneshow.detail.DetailFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.phoneshow.module.user.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Setting a show as the user's network show (J8b) from its detail screen, against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetNetShowPresenterTest {
    @Rule
    public DetailFixture.Phone phone = new DetailFixture.Phone();

    @Test
    public void freeShowBecomesNetworkShowOnServerAndPhone() throws Exception {
        final PhoneShowDetailActivity a = openDetail("s1");
        slide(a, false);
        login("13800003333");
        slide(a, false);
        // The setting is done in the background; getCurUserNetShow stays null until it completes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance(a).getCurUserNetShow() != null;
            }
        });
        assertEquals("s1", UserManager.getInstance(a).getCurUserNetShow().scid);
        // The server keys users by usid, so the stored user is found through the id the phone
        // received at login.
        JSONObject user = serverData().getJSONObject("users").getJSONObject(UserManager.getInstance(a).getUsid());
        assertEquals("s1", user.getString("netshow"));
        boolean guide = false;
        // guide becomes true if any fragment of the activity is the share guide.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            guide |= f instanceof NetShowShareGuideDialogFragment;
        }
        assertTrue(guide);
    }
}
