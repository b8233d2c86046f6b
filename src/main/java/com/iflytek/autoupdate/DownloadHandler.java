/*
 * Runs on the download service's looper thread and turns each queued message into a call on the
 * service, while counting the messages it has accepted but not yet dispatched. enqueueMessage
 * raises the count before sending, and dispatchMessage lowers it after handling and then asks the
 * service to stop if it is idle. The service is held weakly, so messages that arrive after it has
 * been collected are dropped. After shutdown, enqueueMessage refuses every message.
 */
package com.iflytek.autoupdate;

import static com.iflytek.autoupdate.IFlytekDownloadService.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.autoupdate.download.DownloadTask;
import com.iflytek.autoupdate.util.Logger;

import java.lang.ref.WeakReference;

class DownloadHandler extends Handler {

    /**
     * Weak, so the queued messages and the looper thread do not keep the service object alive;
     * every use checks get() for null.
     */
    WeakReference<IFlytekDownloadService> serviceRef;
    /**
     * Messages accepted by enqueueMessage but not yet dispatched, guarded by this object's lock
     * through the synchronized helpers.
     */
    private int pendingCount = 0;
    /**
     * Set by shutdown and read by enqueueMessage from any thread; volatile, so callers see the
     * change without taking the lock.
     */
    private volatile boolean quitting = false;

    public DownloadHandler(IFlytekDownloadService service, Looper looper) {
        super(looper);
        serviceRef = new WeakReference<IFlytekDownloadService>(service);
    }

    private synchronized void changeCount(boolean isIncrease) {
        if (isIncrease) {
            pendingCount++;
        } else {
            pendingCount--;
        }
        Logger.a("DownloadService", "add or remove : " + isIncrease + ", current count : " + pendingCount);
    }

    /**
     * Used when queued messages are removed without being dispatched, because dispatchMessage will
     * never decrement for them.
     */
    private synchronized void resetCount() {
        pendingCount = 0;
    }

    /**
     * Whether any message sent through this handler has not been dispatched yet.
     */
    public boolean hasPendingMessages() {
        return getPendingCount() > 0;
    }

    /**
     * Drops all queued messages, quits the looper and rejects further messages.
     */
    public void shutdown() {
        // Removing the messages first resets the count, so hasPendingMessages reads false; quit()
        // then ends the loop after the message now running, if any.
        clearMessages();
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
        }
        // Set last: a message sent between quit() and this line is refused by sendMessage itself,
        // and enqueueMessage undoes its increment.
        quitting = true;
    }

    public void clearMessages() {
        super.removeCallbacksAndMessages(null);
        resetCount();
    }

    /**
     * @return 尚未处理的消息的数量
     */
    public synchronized int getPendingCount() {
        return pendingCount;
    }

    public final boolean enqueueMessage(Message msg) {
        boolean result;
        if (!quitting) {

            // Counting up before sending means the message is already counted when dispatchMessage
            // runs on the looper thread and decrements it.
            changeCount(true);
            result = super.sendMessage(msg);
            // sendMessage returns false when the message could not be queued, for example once the
            // looper is quitting, so the increment is taken back.
            if (!result) {
                changeCount(false);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The count drops only after handling, so a stopServiceIfIdle call made while a message
        // runs still sees that message as pending.
        super.dispatchMessage(msg);
        changeCount(false);
        // Checked after every message, so the service stops itself once the last command or
        // callback is handled and nothing is downloading or waiting.
        IFlytekDownloadService service = serviceRef.get();
        if (service != null) {
            service.stopServiceIfIdle();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // The message is dropped if the service is gone; dispatchMessage still lowers the count
        // afterwards.
        IFlytekDownloadService service = serviceRef.get();
        if (service == null) {
            return;
        }
        // Codes come from IFlytekDownloadService through the static import. Codes 1 to 4 carry
        // worker callbacks, and most of the other codes carry commands built in handleIntent.
        switch (message.what) {
            case DOWNLOAD_HANDLER_TASK_STARTED:
                // obj is a throwaway DownloadTask built by onStart2; the service copies its values
                // onto its own active task.
                DownloadTask taskStarted = (DownloadTask) message.obj;
                if (taskStarted != null) {
                    service.updateTaskStarted(
                            taskStarted.l(),
                            taskStarted.g(),
                            taskStarted.d(),
                            taskStarted.c(),
                            taskStarted.f()
                    );
                }
                break;

            case DOWNLOAD_HANDLER_TASK_ERROR:
                // obj is always set by onError, so it is not null-checked here.
                ErrorInfo errorInfo = (ErrorInfo) message.obj;
                service.handleTaskError(errorInfo.errorCode, errorInfo.errorMessage,
                        errorInfo.taskId);
                break;

            case DOWNLOAD_HANDLER_TASK_FINISHED:
                DownloadTask taskFinished = (DownloadTask) message.obj;
                if (taskFinished != null) {
                    service.onDownloadFinished(taskFinished.d(), taskFinished.f());
                }
                break;

            case DOWNLOAD_HANDLER_TASK_PROGRESS:
                DownloadTask taskProgress = (DownloadTask) message.obj;
                if (taskProgress != null) {
                    // arg1 carries the percent that onProgress packed into the message.
                    service.updateProgress(taskProgress.a(), message.arg1,
                            taskProgress.f());
                }
                break;

            case DOWNLOAD_HANDLER_ADD_TASK:
                // prepareTask validates and stores the task before starting it or queueing it.
                DownloadTask task = (DownloadTask) message.obj;
                service.prepareTask(task);
                break;
            case DOWNLOAD_HANDLER_CHANGE_VISIBLE_FLAG:
                task = (DownloadTask) message.obj;
                long id1 = task.f();
                // If f() is negative and n() is set, the stored record returned by database.d(n())
                // supplies the value; when no record matches, the negative value is passed on
                // unchanged.
                if (id1 < 0 && task.n() != null) {
                    DownloadTask t = service.database.d(task.n());
                    if (t != null) {
                        id1 = t.f();
                    }
                }
                service.setTaskVisibility(id1, task.o());
                break;
            case DOWNLOAD_HANDLER_CHANGE_ENABLE_ALL_FLAG:
                // obj is the boolean from the intent extra, autoboxed to Boolean when the message
                // was obtained.
                service.setAllTasksEnabled((Boolean) message.obj);
                break;
            case DOWNLOAD_HANDLER_DELETE_TASK:
                task = (DownloadTask) message.obj;
                long downID = task.f();
                // no id given, look it up by url
                if (downID < 0 && task.n() != null) {
                    DownloadTask t = service.database.d(task.n());
                    if (t != null) {
                        downID = t.f();
                    }
                }
                service.deleteTask(downID);
                break;
            case DOWNLOAD_HANDLER_RESET_TASK:
                // obj is the long id from the intent, autoboxed to Long in obtainMessage.
                service.resetTask((Long) message.obj);
                break;
            case DOWNLOAD_HANDLER_RESUME_TASK:
                service.resumeTask((Long) message.obj);
                break;
            case DOWNLOAD_HANDLER_PAUSE_TASK:
                service.pauseTask((Long) message.obj);
                break;
            case DOWNLOAD_HANDLER_RESET_ALL_TASK:
                service.resetAllTasks();
                break;
            case DOWNLOAD_HANDLER_RESTART_TASK:
                service.restartTasks();
                break;
            case DOWNLOAD_HANDLER_DELETE_ALL_TASK:
                service.deleteAllTasks();
                break;
            case DOWNLOAD_HANDLER_CHANGE_APP_VISIBLE_FLAG:
                task = (DownloadTask) message.obj;
                if (task != null) {
                    long appVisibleFlagId = task.f();
                    // no id given, look it up by url
                    if (appVisibleFlagId < 0 && task.n() != null) {
                        DownloadTask t = service.database.d(task.n());
                        if (t != null) {
                            appVisibleFlagId = t.f();
                        }
                    }
                    service.updateTaskFlag(appVisibleFlagId, task.t());
                }
                break;
            case DOWNLOAD_HANDLER_PAUSE_APP_TASK:
                // pauseRunningTasks only rewrites stored records; workers already running are not
                // stopped.
                service.pauseRunningTasks();
                break;
            case DOWNLOAD_HANDLER_PAUSE_SERVICE:
                service.pauseScheduler();
                break;
            default:
                break;
        }
    }

}
