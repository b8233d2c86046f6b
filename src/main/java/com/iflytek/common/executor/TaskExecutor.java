package com.iflytek.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread and, when asked, calls back on the main thread once a task is
 * done.
 */
public final class TaskExecutor {

    /**
     * Which pool a task runs in.
     */
    public enum Mode {
        /** The shared pool: tasks run side by side. */
        PARALLEL,
        /** One worker thread: tasks run one after another in the order given. */
        SERIAL
    }

    /**
     * Told on the main thread that a task has finished.
     */
    public interface ExecuteCallback {
        /** Called on the main thread after the task has run. */
        void onExecuteComplete();
    }

    private static final ExecutorService PARALLEL_POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL_POOL = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    /**
     * Runs the task in the shared pool.
     */
    public static void execute(Runnable task) {
        PARALLEL_POOL.execute(task);
    }

    /**
     * Runs the task in the shared pool, then calls callback on the main thread.
     */
    public static void execute(final Runnable task, final ExecuteCallback callback) {
        PARALLEL_POOL.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onExecuteComplete();
                    }
                });
            }
        });
    }

    /**
     * Runs the task in the pool of mode (the shared pool when mode is null), then postRun, if
     * any, on the main thread.
     */
    public static void execute(Mode mode, final Runnable task, final Runnable postRun) {
        ExecutorService pool = mode == Mode.SERIAL ? SERIAL_POOL : PARALLEL_POOL;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (postRun != null) {
                    new Handler(Looper.getMainLooper()).post(postRun);
                }
            }
        });
    }
}
