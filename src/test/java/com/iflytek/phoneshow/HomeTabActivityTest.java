/*
 * Starts HomeTabActivity with StubServer as a proxy, or with the proxy set to a port with nothing
 * listening. It searches the window's view tree for visible text views to check the catalogue, its
 * failure hint and the retry button. find walks the tree depth first and skips hidden branches.
 * await repeats find while advancing the main looper in 100 ms steps, for up to 10 s of real time.
 * The last test drains the service starts made while the app started, sends a boot broadcast to
 * CallShowBroadcast, and expects CallShowService2 to start.
 */
package com.iflytek.phoneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.services.CallShowBroadcast;
import com.iflytek.phresanduser.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The home screen and its show catalogue from the replacement server, the catalogue's
 * failure hint, and the keep-alive restart of the call-show service.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Also runs after tests that never started the stub.
        StubServer.stopProxy();
    }

    private static void proxyTo(int port) {
        // System properties apply to the whole process, so the app's HTTP connections read this
        // proxy and its catalogue request goes to the local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The visible view with this id whose text is text, or null. */
    private static TextView find(View view, int id, String text) {
        // A hidden view hides its whole subtree, so nothing inside a GONE or INVISIBLE group is
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null text matches any text view with the id; otherwise the characters must be equal.
        if (view.getId() == id && view instanceof TextView
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper and clock until the view shows, for at most 10 s. */
    private static TextView await(Activity activity, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        TextView found;
        while ((found = find(activity.getWindow().getDecorView(), id, text)) == null
                && System.currentTimeMillis() < end) {
            // Advancing the looper clock by 100 ms runs delayed posts; the short real sleep gives
            // network threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return found;
    }

    @Test
    public void homeShowsTheServersColumnsAndShows() throws Exception {
        StubServer.startAsProxy(tmp.newFolder("server"), 0);
        ActivityController<HomeTabActivity> screen = Robolectric.buildActivity(HomeTabActivity.class).setup();
        Activity home = screen.get();

        // The first column's grid (its shows from the server; on this small screen it may have scrolled on).
        TextView show = await(home, R.id.mThemeName, null);
        assertNotNull("no show name on screen", show);
        // Any of the stub's show names passes, because the grid may have scrolled on to a later
        // show.
        assertTrue(show.getText().toString(), java.util.Arrays.asList("Dawn", "Waves", "Night Sky", "Street", "Garden")
                .contains(show.getText().toString()));
        assertNotNull("column tab on screen", find(home.getWindow().getDecorView(), R.id.psres_tittleName, "精选"));

        // Once it is closed, the player is no longer asked through the closed screen.
        screen.pause().stop().destroy();
        // After destroy, getInstance no longer returns the closed activity.
        assertNotSame(home, HomeTabActivity.getInstance());
    }

    @Test
    public void failedCatalogueShowsItsRetryHint() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // catalogue request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxyTo(closed);
        Activity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();

        TextView tip = await(home, R.id.empty_tip, null);
        assertNotNull("failure hint on screen", tip);
        String text = tip.getText().toString();
        // Either of the two hint strings is accepted.
        assertTrue(text, text.equals(home.getString(R.string.network_err_please_retry))
                || text.equals(home.getString(R.string.check_internet_and_reload)));
        assertNotNull("retry button", find(home.getWindow().getDecorView(), R.id.go_home, "重试一下"));
        // On failure the pager is GONE, so only the hint and the retry button show.
        assertEquals(View.GONE, home.findViewById(R.id.square_pager).getVisibility());
    }

    @Test
    public void bootRestartsTheCallShowService() {
        Application app = RuntimeEnvironment.getApplication();
        // Forget the services the app started for itself while starting.
        while (shadowOf(app).getNextStartedService() != null) {
            // drain
        }
        // The app's own service starts have been drained, so the next started service can only
        // come from this broadcast.
        new CallShowBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        // The boot broadcast starts CallShowService2 by its class name.
        assertEquals(CallShowService2.class.getName(), started.getComponent().getClassName());
    }
}
