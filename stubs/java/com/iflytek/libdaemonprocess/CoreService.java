/*
 * Stand-in for the daemon-process library (com.iflytek.libdaemonprocess, not in the repository):
 * the long-lived service that keeps the configured services running and runs the app's
 * DaemonTasks.
 */
package com.iflytek.libdaemonprocess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Sticky service. When it comes up (first start, or a restart after its process was killed) it
 * starts the services named in DaemonConfig; each startTask() has it run that DaemonTask.
 */
public class CoreService extends Service {

    private static final String EXTRA_TASK = "com.iflytek.libdaemonprocess.TASK";

    /** One instance per task class, reused each time the task is started. */
    private final Map<String, DaemonTask> tasks = new HashMap<String, DaemonTask>();

    /** Starts CoreService if needed and has it run the task of class taskClass. */
    public static void startTask(Context context, Class<? extends DaemonTask> taskClass) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(EXTRA_TASK, taskClass.getName());
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (Class<? extends Service> service : DaemonConfig.getKeptServices()) {
            startService(new Intent(this, service));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String taskName = intent == null ? null : intent.getStringExtra(EXTRA_TASK);
        if (taskName != null) {
            runTask(taskName);
        }
        return START_STICKY;
    }

    private void runTask(String taskName) {
        DaemonTask task = tasks.get(taskName);
        try {
            if (task == null) {
                task = (DaemonTask) Class.forName(taskName).newInstance();
                tasks.put(taskName, task);
            }
            task.doTaskAsync(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
