/*
 * Covers the settings screen for a logged-in user, with each test getting a fresh phone and stub
 * server from the rule. One test sets a network show through a set request and reads it back with
 * a batch card query. It then turns the switch off and checks both the local setting and the
 * server's card. The other test fills the audio cache, then takes network and server down and
 * checks that the switch keeps its state. It also checks that the cache is cleared, that About
 * opens, and that logout ends the session and closes the screen.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.phoneshow.about.AboutActivity;
import com.iflytek.phoneshow.module.display.model.QBatchNetcardResult;
import com.iflytek.phoneshow.module.display.model.q_batch_netcard;
import com.iflytek.phoneshow.module.set.module.set;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings switches, the cache, about and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Used both as the login phone and as the number myCard queries, so the card looked up is this
     * user's own.
     */
    private static final String ME = "13800138000";

    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The login dialog needs a screen to show on, and a bare set-up Activity is enough.
        MineEnv.login(Robolectric.buildActivity(Activity.class).setup().get(), ME);
    }

    @Test
    public void turningMyNetworkShowOffTakesItOffMyFriendsCard() throws Exception {
        set mine = new set();
        mine.scid = "s1";
        mine.type = "3";
        // requestSuc must hold, or the card check below would fail for an unrelated reason.
        assertTrue(MineEnv.send(mine).requestSuc());
        assertEquals("s1", myCard());

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.net_show_switch).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the looper until the latest toast has exactly this text; no toast or any
                // other text keeps it waiting, up to 30 s.
                return "网络去电秀已关闭".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The setting is kept per user, keyed by the usid that UserManager holds after login.
        assertFalse(PhoneShowSettings.getInstance(app).isMyNetShowOn(UserManager.getInstance(app).getUsid()));
        // The server must also drop the show, so the card's scid comes back null.
        assertNull(myCard());
    }

    @Test
    public void withoutNetworkTheSwitchStaysAndTheCacheAboutAndLogoutWork() throws Exception {
        File cached = new File(CacheDirManager.getInstance().getAudioCacheDir(), "a.mp3");
        FileOutputStream out = new FileOutputStream(cached);
        // 2048 bytes are expected to show as "2.0K" (2048 / 1024 = 2.0).
        out.write(new byte[2048]);
        out.close();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView cache = (TextView) settings.findViewById(R.id.cache_count);
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2.0K".equals(cache.getText().toString());
            }
        });

        // The network is reported as down and the server is stopped, so the switch's request
        // cannot succeed either way.
        MineEnv.network(false);
        MineEnv.stop();
        settings.findViewById(R.id.net_show_switch).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.check_internet_and_reload).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failed request leaves the switch on.
        assertTrue(PhoneShowSettings.getInstance(app).isMyNetShowOn(UserManager.getInstance(app).getUsid()));

        settings.findViewById(R.id.cache_layout).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0K".equals(cache.getText().toString());
            }
        });
        // Clearing must delete the file itself, not only reset the shown size.
        assertFalse(cached.exists());

        settings.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.confirm).performClick();
        // Runs the pending transaction that shows the confirm dialog fragment, so getLatestDialog
        // can find it.
        settings.getFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertFalse(UserManager.getInstance(app).isLogin());
        // Logout also finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    /** The show a friend who has my number sees on my card, or null. */
    private static String myCard() throws Exception {
        q_batch_netcard cards = new q_batch_netcard();
        cards.phones = Collections.singletonList(ME);
        // Takes the first entry of the reply, so it relies on the server answering at least one
        // card for the one phone asked.
        return ((QBatchNetcardResult) MineEnv.send(cards)).data.get(0).scid;
    }
}
