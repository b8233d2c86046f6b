/*
 * Runs as a background-priority thread that takes photo processing tasks one at a time from a
 * bounded queue shared with its owner, and starts each one. Each started task is tracked through a
 * weak reference. The task drops out of that list when its success or failure callback reports the
 * same original path, compared ignoring case. quit empties the queue, cancels the tracked tasks,
 * posts a stop command and interrupts the thread. The loop therefore ends whether it is blocked in
 * take or about to take the command.
 */
package com.iflytek.phoneshow.activity.album;

import android.os.Process;

import com.iflytek.common.util.log.Logger;
import com.iflytek.utility.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;

/**
 * 封装了{@link Thread#start()}接口的裁剪线程
 */
public class SelectPhotoExecutor extends Thread {

    /**
     * 任务队列
     */
    private BlockingQueue<PhotoProcessTask> mTaskQueue;

    /**
     * 正在执行的结果集合
     */
    private LinkedList<WeakReference<PhotoProcessTask>> mExecuteTasks;

    /**
     * 停止标识
     */
    private boolean mQuit = false;

    /**
     * 处理任务回调接口
     */
    private PhotoProcessTask.IResultCallback mTaskCallback;

    public SelectPhotoExecutor(BlockingQueue<PhotoProcessTask> taskQueue) {
        // The queue is shared with the caller, which keeps offering tasks into it; clearing it
        // here discards anything left over before this thread runs.
        this.mTaskQueue = taskQueue;
        this.mTaskQueue.clear();
        this.mExecuteTasks = new LinkedList<WeakReference<PhotoProcessTask>>();
        this.mQuit = false;
    }

    /**
     * 退出当前线程
     */
    public void quit() {
        if (null != mTaskQueue) {
            mTaskQueue.clear();
        }
        // 取消所有正在执行的任务
        cancelAllExecuteTasks();

        if (mTaskQueue != null) {
            try {
                // Posted after the clear, so the stop command is the next item take returns; put
                // waits if the queue is full.
                mTaskQueue.put(new Command(Command.CMD_STOP));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.mQuit = true;

        // Wakes the thread if it is blocked in take; run then finds mQuit set in its catch block
        // and returns.
        this.interrupt();

    }

    private void addToExecuteTasks(PhotoProcessTask task) {
        synchronized (mExecuteTasks) {
            if (null != mExecuteTasks && null != task) {
                // The shared callback lets a task remove itself when it ends. The weak reference
                // does not keep a finished task reachable if it is never removed.
                task.addCallback(getTaskCallback());
                mExecuteTasks.add(new WeakReference<PhotoProcessTask>(task));
            }
        }
    }

    private PhotoProcessTask.IResultCallback getTaskCallback() {
        // Created once and reused, so every tracked task gets the same callback instance; an OOM
        // report does nothing here.
        if (null == mTaskCallback) {
            mTaskCallback = new PhotoProcessTask.IResultCallback() {
                @Override
                public void onSuccessed(PhotoProcessInfo info) {
                    removeFromExecuteTasks(info.getOriginalPath());
                }

                @Override
                public void onOOM() {

                }

                @Override
                public void onFailed(PhotoProcessInfo info) {
                    removeFromExecuteTasks(info.getOriginalPath());
                }
            };
        }
        return mTaskCallback;
    }

    /**
     * 移除原图片路径与key相同的任务
     *
     * @param key 原图片路径
     */
    public void removeFromExecuteTasks(String key) {
        synchronized (mExecuteTasks) {
            // Removes every tracked task whose original path matches key ignoring case; a null or
            // empty key does nothing. Entries whose task was already collected are skipped here.
            if (null != mExecuteTasks && StringUtils.isNotEmpty(key)) {
                Iterator<WeakReference<PhotoProcessTask>> itr = mExecuteTasks
                        .iterator();
                while (itr.hasNext()) {
                    PhotoProcessTask task = itr.next().get();
                    if (null != task
                            && task.getProcessInfo().getOriginalPath()
                            .equalsIgnoreCase(key)) {
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * 取消所有执行任务
     */
    private void cancelAllExecuteTasks() {
        synchronized (mExecuteTasks) {
            if (null != mExecuteTasks) {
                Iterator<WeakReference<PhotoProcessTask>> itr = mExecuteTasks
                        .iterator();
                while (itr.hasNext()) {
                    PhotoProcessTask task = itr.next().get();
                    if (null != task) {
                        task.cancel(true);
                    }
                    // Each entry is removed, including ones whose task was already collected.
                    itr.remove();
                }
            }
        }
    }

    @Override
    public void run() {
        PhotoProcessTask runTask;
        // Background priority keeps photo work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Logger.getDefaultLogger().info("load", "start executor........");
        while (true) {
            if (mQuit) {
                break;
            }
            try {
                runTask = mTaskQueue.take();
                // Only CMD_STOP ends the loop; a Command with any other code falls through and is
                // handled like an ordinary task.
                if (runTask instanceof Command) {
                    // 退出当前线程命令
                    if (Command.CMD_STOP == ((Command) runTask).getCode()) {
                        break;
                    }
                }
                // Tasks cancelled or finished while they waited in the queue are skipped instead
                // of started.
                if (runTask.isCancelled() || runTask.isFinished()) {
                    continue;
                }
                runTask.execute();
                Logger.getDefaultLogger().info("load",
                        "execute:\n" + runTask.getProcessInfo().getOriginalPath());
                // Tracked only after execute returns, so quit can cancel it while it is still
                // running.
                addToExecuteTasks(runTask);
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop goes back to take.
                if (mQuit) {
                    Logger.getDefaultLogger().info("load", "stop executor with InterruptedException");
                    return;
                }
            }
        }

        Logger.getDefaultLogger().info("load", "stop executor after loop");
    }

    /**
     * 控制执行线程的命令任务
     */
    private class Command extends PhotoProcessTask {
        /**
         * The only code the run loop acts on.
         */
        public static final int CMD_STOP = 1;
        private int code = -1;

        public Command(int code) {
            super();
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

    }

}
