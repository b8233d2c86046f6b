/*
 * Drives the subclass's onLoop(type) from several triggers running at once: a background thread
 * loop, the per-minute TIME_TICK broadcast, an "action.scheduler.job" broadcast, a repeating
 * wakeup alarm, a Timer and one-shot alarms. The type argument tells onLoop which trigger fired.
 * onCreate starts every trigger and onDestroy stops them. Both alarms return as service start
 * intents, and onStartCommand maps their action to a type. onLoop runs on the main thread, the
 * Timer thread or the loop thread, so overrides must tolerate concurrent calls.
 */
package com.iflytek.libframework.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.iflytek.common.util.ThreadUtil;
import com.iflytek.libframework.AbstractBaseService;
import com.iflytek.libframework.alarm.compat.AlarmCompat;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractLoopService extends AbstractBaseService {


    /**
     * 精确定时
     */
    public static final int UPDATE_TYPE_PRECISE = 1;

    /**
     * 轮询闹钟
     */
    public static final int UPDATE_TYPE_REPEAT_ALARM = 2;

    /**
     * 响应每分钟的时间广播
     */
    public static final int UPDATE_TYPE_TIMETICK_RECEIVER = 3;

    /**
     * while循环
     */
    public static final int UPDATE_TYPE_WHILE_LOOP = 4;

    /**
     * Timer定时器
     */
    public static final int UPDATE_TYPE_TIMER = 5;

    /**
     * JobScheduler
     */
    public static final int UPDATE_TYPE_SCHEDULER_JOB = 6;

    /**
     * 自定义循环类型
     */
    public static final int UPDATE_TYPE_CUSTOM = 7;

    /**
     * 用户触发更新数据
     */
    public static final int UPDATE_TYPE_USER_TRIGGER = 0;

    /**
     * Set in onCreate and null before it.
     */
    protected AlarmManager alarmManager;

    protected Handler handler;

    /**
     * Kept so onDestroy can cancel the same repeating alarm that startAlarmLoop set.
     */
    private PendingIntent loopPendingIntent;

    /**
     * Action of the repeating alarm's intent, which onStartCommand maps to
     * UPDATE_TYPE_REPEAT_ALARM.
     */
    private static final String ACTION_ALARM_MANAGER_LOOP = "alarm.loop";

    /**
     * Action of the one-shot alarm's intent, which onStartCommand maps to UPDATE_TYPE_PRECISE.
     */
    private static final String ACTION_ALARM_MANAGER_NOR = "alarm.once";

    /**
     * Request code of the repeating alarm's PendingIntent; the one-shot alarm uses the next value,
     * so the two never replace each other.
     */
    public static final int ALARM_ID_ALARM_LOOP = 100000000;

    public static final int ALARM_ID_ALARM_NOR = ALARM_ID_ALARM_LOOP + 1;

    /**
     * 使用ALARM MANAGER的ID最小值
     */
    public static final int ALARM_ID_MIN = ALARM_ID_ALARM_LOOP;

    // 用于处理WHILE LOOP
    private Thread monitorThread;

    private Timer timer;

    /**
     * 各循环类型的名称，下标对应类型号
     */
    public String[] loopNames = {"用户触发", "精确定时", "轮训闹钟", "时间流逝广播", "while循环", "定时器TIMER",
    "JobScheduler", "业务逻辑需要,强制更新"};


    /**
     * Push闹钟ID基数，为ALARM_ID_MIN乘2
     */
    public static final int PUSH_ALARM_ID_BASE = ALARM_ID_MIN * 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before startAlarmLoop below, which uses it.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The Handler binds to the thread that runs onCreate. startMonitorAsync posts through it,
        // so it must be created before startMonitorAsync() below.
        handler = new Handler();

        // The thread starts only once the posted runnable runs on the main looper, after onCreate
        // returns.
        startMonitorAsync();
        // TIME_TICK arrives once a minute, so getLoopInterval plays no part for this type.
        updatePSReceiver = new UpdatePhoneShowTickReceiver();
        updatePSReceiver.timeTickListener = new TimeTickListener() {
            @Override
            public void onTimeTick() {
                onLoop(UPDATE_TYPE_TIMETICK_RECEIVER);
            }
        };
        registerReceiver(updatePSReceiver, new IntentFilter("android.intent.action.TIME_TICK"));

        // 注册Android底层自动调度消息
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach schedulerJobReceiver.
        intentFilter.addAction("action.scheduler.job");
        registerReceiver(schedulerJobReceiver, intentFilter);

        startAlarmLoop();
        startTimer();
    }

    /**
     * Cancels any earlier timer so only one fires. A delay of 0 gives the first onLoop at once on
     * the Timer thread, and Timer.schedule throws IllegalArgumentException when getLoopInterval
     * returns 0 or less.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                onLoop(UPDATE_TYPE_TIMER);
            }
        };
        long period = getLoopInterval(UPDATE_TYPE_TIMER);
        timer.schedule(timerTask, 0, period);
    }

    private BroadcastReceiver schedulerJobReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if ("action.scheduler.job".equals(intent.getAction())) {
                onLoop(UPDATE_TYPE_SCHEDULER_JOB);
            }
        }
    };

    private UpdatePhoneShowTickReceiver updatePSReceiver;

    /**
     * The same request code and action give the same PendingIntent each time, so a new call
     * replaces the alarm. The first trigger is now, and ELAPSED_REALTIME_WAKEUP wakes the device
     * while it sleeps.
     */
    private void startAlarmLoop() {
        Intent intent = new Intent(this, getClass());
        intent.setAction(ACTION_ALARM_MANAGER_LOOP);
        loopPendingIntent = PendingIntent.getService(this, ALARM_ID_ALARM_LOOP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long time = getLoopInterval(UPDATE_TYPE_REPEAT_ALARM);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), time, loopPendingIntent);
    }

    /**
     * Every call uses the same request code and action, so FLAG_UPDATE_CURRENT yields one shared
     * PendingIntent whose extras become the latest arguments. Only one one-shot alarm is pending
     * at a time.
     */
    public void startNormalAlarm(Bundle arguments, long when) {
        Intent intent = new Intent(AbstractLoopService.this, getClass());
        intent.setAction(ACTION_ALARM_MANAGER_NOR);
        intent.putExtras(arguments);
        PendingIntent sender = PendingIntent.getService(AbstractLoopService.this, ALARM_ID_ALARM_NOR, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmCompat.getInstance(AbstractLoopService.this).scheduleAlarm(when, sender);
    }

    /**
     * Rebuilds a PendingIntent matching startNormalAlarm's by component, action and request code;
     * extras play no part in that match.
     */
    public void cancelNormalAlarm() {
        Intent intent = new Intent(this, getClass());
        intent.setAction(ACTION_ALARM_MANAGER_NOR);
        PendingIntent sender = PendingIntent.getService(this, ALARM_ID_ALARM_NOR, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }

    /**
     * Posting to the handler runs the check and the thread creation on the main thread, in order
     * with stopMonitorAsync. A call while a thread exists does nothing.
     */
    public void startMonitorAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (monitorThread == null) {
                    monitorThread = new Thread(new LoopThreadTask());
                    monitorThread.start();
                }

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_ALARM_MANAGER_NOR.equals(action)) {
                onLoop(UPDATE_TYPE_PRECISE);
            } else if (ACTION_ALARM_MANAGER_LOOP.equals(action)) {
                onLoop(UPDATE_TYPE_REPEAT_ALARM);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field is cleared first so that a later startMonitorAsync can create a fresh thread. The
     * interrupt ends the loop through Thread.interrupted or a failed sleep.
     */
    public void stopMonitorAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Thread thread = monitorThread;
                monitorThread = null;
                if (thread != null) {
                    thread.interrupt();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(updatePSReceiver);
        unregisterReceiver(schedulerJobReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (alarmManager != null) {
            alarmManager.cancel(loopPendingIntent);
        }
        // The post runs after onDestroy returns.
        stopMonitorAsync();
        super.onDestroy();
    }

    /**
     * 单位毫秒
     */
    protected abstract long getLoopInterval(int type);

    /**
     * This class passes only types 1 to 6; the user-trigger and custom types are never passed
     * here.
     */
    protected abstract void onLoop(int type);

    /**
     * 处理UPDATE_TYPE_WHILE_LOOP
     */
    private final class LoopThreadTask implements Runnable {
        @Override
        public final void run() {
            // Thread.interrupted clears the flag, so the check happens once per pass.
            while (!Thread.interrupted()) {
                // Read each pass so the interval can change at run time. The sleep follows onLoop,
                // so an onLoop taking 200 ms with a 5000 ms interval gives passes about 5200 ms
                // apart.
                long sleepTime = getLoopInterval(UPDATE_TYPE_WHILE_LOOP);
                onLoop(UPDATE_TYPE_WHILE_LOOP);
                // sleepSafely swallows the interrupt of stopMonitorAsync and returns false.
                if (!ThreadUtil.sleepSafely(sleepTime)) {
                    break;
                }
            }
        }
    }
}
