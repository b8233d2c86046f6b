/*
 * Simulates process restarts by nulling UserManager's singleton and clearing the
 * MultiprocessSharedPreferences instance cache, so every later getInstance can only read back what
 * was persisted. One test follows a user from sign-in, through saved counters and chosen shows, to
 * sign-out. It checks the broadcasts sent and what survives the sign-out. The other test checks
 * that SIDManager's session id survives a restart and changes only through updateSID.
 */
package com.iflytek.phoneshow.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.netshow.NetShowBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * What the signed-in state and the session id keep when the process starts again: only what is
 * on disk counts, so each "restart" drops the in-memory holders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    private Application app;

    /**
     * Runs before each test and is also called inside tests, where calling it again is what a
     * restart means.
     */
    @Before
    public void restart() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(MultiprocessSharedPreferences.class, "instances").clear();
    }

    private static NetShowBean show(String scid) {
        NetShowBean show = new NetShowBean();
        show.scid = scid;
        return show;
    }

    @Test
    public void userCountersAndShowsOutliveARestartAndLogoutDropsOnlyTheUser() {
        UserManager manager = UserManager.getInstance(app);
        // A fresh state is signed out and has no config for a current user.
        assertFalse(manager.isLogin());
        assertNull(manager.getCurUserSysCfg());

        MatrixUser user = new MatrixUser();
        user.userid = "u1";
        user.usnm = "Lin";
        // The true flag is carried into the loginsuc broadcast as isAutoLogin.
        manager.saveUserInfoAndNotify(user, true);
        Intent login = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("loginsuc", login.getAction());
        assertTrue(login.getBooleanExtra("isAutoLogin", false));
        // Right after sign-in, buycnt reads 0 before any config has been saved.
        assertEquals("0", manager.getCurUserSysCfg().buycnt);
        SmartCallSysCfg cfg = new SmartCallSysCfg();
        cfg.buycnt = "3";
        cfg.diycnt = "1";
        manager.saveCurUserSysCfg(cfg);
        manager.setLocalShow(show("s1"));
        manager.setNetShow(show("s2"), "u1");
        // s9 is set for another user id (u2), so it is missing from u1's show ids after the
        // restart, which hold only {s1, s2}.
        manager.setNetShow(show("s9"), "u2");

        restart();
        manager = UserManager.getInstance(app);
        assertTrue(manager.isLogin());
        assertEquals("u1", manager.getUsid());
        assertEquals("Lin", manager.getUserInfo().usnm);
        assertEquals("3", manager.getCurUserSysCfg().buycnt);
        assertEquals(new HashSet<String>(Arrays.asList("s1", "s2")), manager.getShowIds());

        // After sign-out and restart, the local show s1 and u1's stored config remain. u1's
        // network show s2 drops out of the show ids, leaving only s1.
        manager.clearUserInfo();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("logout", sent.get(sent.size() - 1).getAction());
        restart();
        manager = UserManager.getInstance(app);
        assertFalse(manager.isLogin());
        assertNull(manager.getUsid());
        assertEquals("s1", manager.getLocalShow().scid);
        assertEquals("3", manager.getUserSysCfg("u1").buycnt);
        assertEquals(new HashSet<String>(Arrays.asList("s1")), manager.getShowIds());
    }

    @Test
    public void sessionIdStaysUntilRenewed() {
        String sid = SIDManager.getSID(app);
        // The id is 32 lowercase hexadecimal characters.
        assertTrue(sid.matches("[0-9a-f]{32}"));
        restart();
        assertEquals(sid, SIDManager.getSID(app));
        String renewed = SIDManager.updateSID(app);
        assertNotEquals(sid, renewed);
        assertEquals(renewed, SIDManager.getSID(app));
    }
}
