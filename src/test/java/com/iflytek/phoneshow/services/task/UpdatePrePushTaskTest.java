/*
 * Tests preset pushes end to end against a stub server running as the app's HTTP proxy. The first
 * loop fetches the pushes and schedules an alarm, and a second loop within the interval must not
 * build a new request. A fresh task's init must schedule the stored push again. Firing that alarm
 * posts one notification. Its content intent starts SplashActivity with the push as the "msg"
 * extra, and the splash then goes on to HomeTabActivity.
 */
package com.iflytek.phoneshow.services.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.libframework.alarm.compat.AlarmCompat;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.HomeTabActivity;
import com.iflytek.phoneshow.app.SplashActivity;
import com.iflytek.phoneshow.push.PrePushInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Preset pushes: fetched from the server, scheduled as alarms, posted as a notification
 * whose click opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePrePushTaskTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so server data stored by one
     * test never reaches the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // The server keeps its data in a "server" subfolder created anew for each test.
        StubServer.startAsProxy(folder.newFolder("server"), 0);
    }

    @After
    public void stopServer() {
        // As an @After step this runs even when the test fails, so the next test's startAsProxy
        // does not meet a proxy left running.
        StubServer.stopProxy();
    }

    @Test
    public void presetPushIsPostedAndItsClickOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored pushes and AlarmCompat's alarm manager outlive a test (statics): start afresh.
        MultiprocessSharedPreferences.getSharedPreferences(app, "push.info").edit().clear().commit();
        ReflectionHelpers.setStaticField(AlarmCompat.class, "instance", null);
        UpdatePrePushTask task = new UpdatePrePushTask();
        // A fixed seed makes whatever the task draws from the Random the same on every run.
        task.init(app, new Random(1));
        // The first loop starts the query, but the reply arrives asynchronously, hence the polling
        // below.
        task.onLoop(0);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Polls at most 200 times with 50 ms sleeps (about 10 s), running queued main-looper work
        // each time, and stops as soon as an alarm exists.
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the server's preset push gets an alarm", alarms.peekNextScheduledAlarm());
        // Kept so that, after the next loop, an identity check can tell whether a new request
        // object was built.
        Object query = ReflectionHelpers.getField(task, "request");
        task.onLoop(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no new query within the interval", query, ReflectionHelpers.getField(task, "request"));
        // A restart of the service schedules the stored push (its window not over) again.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        // Cancelling first means any alarm peeked below can only come from this new task's init.
        // The task itself is not kept; only its start-up scheduling is exercised.
        new UpdatePrePushTask().init(app, new Random(2));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);

        // The alarm's operation is delivered, and idling the main looper then runs the work it
        // posted.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New shows", shadowOf(n).getContentTitle().toString());

        // With Robolectric the PendingIntent's activity is not launched; it is recorded on the
        // application's shadow, where it is read back below.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.phoneshow.app.SplashActivity", started.getComponent().getClassName());
        assertEquals("New shows", ((PrePushInfo) started.getSerializableExtra("msg")).title);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        shadowOf(app).checkActivities(true); // as on a phone, an intent no activity takes fails
        // Advances the paused main looper's clock by 3 s, so posts the splash delayed by up to
        // that long run now.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
