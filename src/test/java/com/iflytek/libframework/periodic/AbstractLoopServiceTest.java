/*
 * Creates RecordingLoopService, which records the type of each onLoop call in a shared list, and
 * triggers each loop source in turn. It waits in real time for the timer and the loop thread. It
 * fires the scheduled alarm and passes the resulting start intent back to the service. It then
 * sends the time-tick and scheduler broadcasts. After destroy it checks that no alarm remains and
 * that the list stops growing. Because loops is static, the test clears it first.
 */
package com.iflytek.libframework.periodic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loop service's sources: the timer, the loop thread, the repeating alarm, the minute tick
 * and the scheduler broadcast each call onLoop with their own type, and all stop with the
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractLoopServiceTest {

    /** Records each loop's type; the loop thread turns every 20 ms, the rest hourly. */
    public static class RecordingLoopService extends AbstractLoopService {
        /**
         * Synchronized because the timer and the loop thread add to it from their own threads
         * while the test reads it.
         */
        static final List<Integer> loops = Collections.synchronizedList(new ArrayList<Integer>());

        @Override
        protected String getServiceName() {
            return "RecordingLoopService";
        }

        @Override
        protected long getLoopInterval(int type) {
            // 20 ms applies only to the loop thread, so it turns several times within the 5 s
            // wait. The rest get an hour, and the alarm assertion reads that hour back as the
            // alarm's interval.
            return type == UPDATE_TYPE_WHILE_LOOP ? 20 : AlarmManager.INTERVAL_HOUR;
        }

        @Override
        protected void onLoop(int type) {
            loops.add(type);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static int count(int type) {
        // Counts over a copy, so the scan never walks the shared list while other threads add to
        // it.
        return Collections.frequency(new ArrayList<Integer>(RecordingLoopService.loops), type);
    }

    @Test
    public void eachSourceLoopsWithItsTypeUntilTheServiceEnds() throws Exception {
        RecordingLoopService.loops.clear();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RecordingLoopService> service = Robolectric.buildService(RecordingLoopService.class).create();
        // Runs the work create posted to the main looper before the test waits on the background
        // sources.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        // The timer must have fired at least once and the loop thread at least twice. The deadline
        // fails the test after 5 s instead of letting it hang.
        while (count(AbstractLoopService.UPDATE_TYPE_TIMER) < 1 || count(AbstractLoopService.UPDATE_TYPE_WHILE_LOOP) < 2) {
            assertTrue("the timer and the loop thread run", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        // The repeating alarm starts this service with the loop action.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordingLoopService.class.getName(), started.getComponent().getClassName());
        // Firing the alarm only starts the service; the loop with the alarm's type runs when this
        // start intent is delivered.
        service.withIntent(started).startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent("action.scheduler.job"));
        // Broadcast receivers run on the main looper, so the two broadcasts are counted only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(AbstractLoopService.UPDATE_TYPE_REPEAT_ALARM));
        assertEquals(1, count(AbstractLoopService.UPDATE_TYPE_TIMETICK_RECEIVER));
        assertEquals(1, count(AbstractLoopService.UPDATE_TYPE_SCHEDULER_JOB));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // This sleep lets a turn already in progress finish before the baseline is taken. The next
        // 150 ms is more than seven 20 ms turns, so it shows the loop thread has stopped, and the
        // tick shows the receiver is gone.
        Thread.sleep(100);
        int loopsAtEnd = RecordingLoopService.loops.size();
        Thread.sleep(150);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing loops after the service has ended", loopsAtEnd, RecordingLoopService.loops.size());
    }
}
