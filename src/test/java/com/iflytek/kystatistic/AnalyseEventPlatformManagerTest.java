/*
 * Runs AnalyseEventPlatformManager as a Robolectric service, with StubServer started as a proxy,
 * and checks what a batch upload posts and what stays queued when the server is down. logEvents
 * sets up StatConfig and logs events through the static logEvent. It then passes each service
 * start intent the app queued to the service controller, and polls until uploadingStats clears.
 * pendingStats holds what waits for the next try; the stub's stats.log holds the posted JSON.
 */
package com.iflytek.kystatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.kystatistic.domain.NewStat;
import com.iflytek.phoneshow.app.BuildConfig;
import com.iflytek.phoneshow.app.DefaultLogBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Statistics: events logged by the screens reach the statistics service, which posts them
 * in a batch to the statistics address of the string resources.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyseEventPlatformManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File serverDir;

    @Before
    public void startServer() throws Exception {
        serverDir = folder.newFolder("server");
        // Port 0 asks for any free port.
        StubServer.startAsProxy(serverDir, 0);
    }

    @After
    public void stopServer() {
        // Runs after every test, including those that stop the server before logging.
        StubServer.stopProxy();
    }

    /**
     * Logs the given number of events (and one without a page, which is dropped) as the screens
     * do, hands them to the service as the system would, and waits until the batch is answered.
     */
    private AnalyseEventPlatformManager logEvents(int events) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What PhoneShowApplication does in the statistics service's process.
        DefaultLogBuilder builder = new DefaultLogBuilder();
        builder.init(app);
        // StatConfig is set before any logEvent call. Its channel ch1 appears later as cnid in the
        // posted query.
        StatConfig.init(app, BuildConfig.appcode, "sid1", "ch1", builder);

        // An empty page: this event must not start the service, and the count check below relies
        // on that.
        AnalyseEventPlatformManager.logEvent(app, "", "id", "n", "t", "o", "ot", "dropped", 0, null);
        for (int i = 0; i < events; i++) {
            AnalyseEventPlatformManager.logEvent(app, "2008", "id", "n", "t", "o", "ot", "evt" + i, i, null);
        }
        ServiceController<AnalyseEventPlatformManager> service =
                Robolectric.buildService(AnalyseEventPlatformManager.class).create();
        Intent started;
        int count = 0;
        // Each logged event queued its own start intent. They are passed to the service one at a
        // time with increasing start ids; intents for other services are drained and skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (AnalyseEventPlatformManager.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, ++count);
            }
        }
        assertEquals("an event without a page never reaches the service", events, count);
        // Up to 200 rounds of running the main looper and sleeping 50 ms, about 10 s in all. The
        // real sleep gives the upload time to be answered, and the loop ends early once
        // uploadingStats is null.
        for (int i = 0; i < 200 && service.get().uploadingStats != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return service.get();
    }

    @Test
    public void fiveLoggedEventsArePostedToTheStatisticsServer() throws Exception {
        AnalyseEventPlatformManager service = logEvents(5);
        assertNull("the batch was answered", service.uploadingStats);
        assertNull(service.pendingStats);
        File log = new File(serverDir, "stats.log");
        JSONObject post = JSON.parseObject(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim());
        JSONObject query = post.getJSONObject("query");
        assertEquals("smartcall", query.getString("proid"));
        assertEquals("ch1", query.getString("cnid"));
        // ts is checked by its length of 17 characters only.
        assertEquals(17, query.getString("ts").length());
        assertEquals(5, post.getJSONObject("body").getJSONArray("log").size());
        // Index 4 is the last of evt0 to evt4, so the batch keeps the order in which events were
        // logged.
        assertEquals("evt4", post.getJSONObject("body").getJSONArray("log").getJSONObject(4).getString("evt"));
        assertEquals(BuildConfig.appcode, post.getJSONObject("body").getJSONObject("cm").getString("appcode"));
        assertTrue(post.getJSONObject("body").getJSONObject("cm").containsKey("net"));
    }

    @Test
    public void aBatchTheServerDoesNotTakeWaitsForTheNextTry() throws Exception {
        // Only the server stops and the proxy stays up; the retained events below show that the
        // post failed.
        StubServer.stop();
        AnalyseEventPlatformManager service = logEvents(5);
        assertNull(service.uploadingStats);
        // The failed batch goes back into pendingStats with its order kept, evt0 first.
        assertEquals(5, service.pendingStats.size());
        assertEquals("evt0", ((NewStat) service.pendingStats.get(0)).evt);
    }

    /**
     * When a batch fails while more than 500 events wait, all of them (the failed batch first) stay
     * pending for the next try.
     */
    @Test
    public void aFailedBatchKeepsSixHundredWaitingEvents() throws Exception {
        StubServer.stop();
        AnalyseEventPlatformManager service = logEvents(600);
        assertNull(service.uploadingStats);
        assertNotNull("the events are still pending", service.pendingStats);
        // 600 is above the 500 named in the method comment, and no event is dropped or trimmed.
        assertEquals(600, service.pendingStats.size());
        assertEquals("evt0", ((NewStat) service.pendingStats.get(0)).evt);
    }
}
