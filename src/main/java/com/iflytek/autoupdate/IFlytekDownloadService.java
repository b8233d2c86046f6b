/*
 * Runs queued downloads. Each start intent carries an integer action, which handleIntent turns
 * into a message for a DownloadHandler on a dedicated HandlerThread, and that handler calls back
 * into the package-private methods here. Those methods keep two maps keyed by task.f():
 * activeTasks for tasks with a running DownloadWorker and pendingTasks for tasks waiting for a
 * slot. They mirror changes into DownloadDatabase, DownloadReporter and DownloadScheduler. Worker
 * callbacks arrive through the DownloadListener methods and are posted to the same handler, so
 * they apply in order with the commands. After each handled message, the service stops itself once
 * nothing is queued, running or waiting.
 */
package com.iflytek.autoupdate;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.iflytek.autoupdate.download.DownloadDatabase;
import com.iflytek.autoupdate.download.DownloadManagerProvider;
import com.iflytek.autoupdate.download.DownloadReporter;
import com.iflytek.autoupdate.download.DownloadScheduler;
import com.iflytek.autoupdate.download.DownloadTask;
import com.iflytek.autoupdate.helper.DownloadServiceHelper;
import com.iflytek.autoupdate.net.factory.DownloadWorkerFactory;
import com.iflytek.autoupdate.net.listener.DownloadListener;
import com.iflytek.autoupdate.net.worker.DownloadWorker;
import com.iflytek.autoupdate.util.FileChecker;
import com.iflytek.autoupdate.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IFlytekDownloadService extends Service implements DownloadListener {

    /**
     * Binding is refused; every command arrives as a start intent handled by onStart.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Cannot bind to Download Service");
    }

    private HandlerThread handlerThread;
    /**
     * Package-private because DownloadHandler reads it directly to look records up by n(). It
     * stays null if no DownloadManagerProvider could be obtained.
     */
    DownloadDatabase database;
    private DownloadReporter reporter;
    /**
     * Tasks waiting for a free slot, keyed by f(). startDownload never puts a key into this map
     * while the same key is in activeTasks, and it removes the key here when the task starts.
     */
    private HashMap<Long, DownloadTask> pendingTasks;
    /**
     * Tasks with a running worker, keyed by f(); canStartTask counts these entries against the
     * overall and per-group limits.
     */
    private HashMap<Long, ActiveTask> activeTasks;
    private DownloadScheduler scheduler;
    private DownloadHandler handler;
    private DownloadManagerProvider downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();

        scheduler = new DownloadScheduler(this);

        // The looper thread that runs every handler message. start() must come before getLooper(),
        // because HandlerThread returns no looper from a thread that has not started.
        handlerThread = new HandlerThread("Download Handler Thread", 11);
        if (handlerThread == null) {
            Logger.a(IFlytekDownloadService.class.getSimpleName(), "mDownloadHandlerThread is null");
        } else {
            handlerThread.start();
        }

        handler = new DownloadHandler(this, handlerThread.getLooper());

        // The no-argument a() is tried first; a provider is created with this context and the
        // package name only when a() yields null.
        downloadManager = DownloadManagerProvider.a();
        if (downloadManager == null) {
            downloadManager = DownloadManagerProvider.a(this, getApplicationInfo().packageName, false);
        }
        if (downloadManager == null) {
            Logger.a(IFlytekDownloadService.class.getSimpleName(), "mDownloadManager is null");
        } else {
            database = downloadManager.d();
        }

        reporter = new DownloadReporter(this);

        pendingTasks = new HashMap<>();
        activeTasks = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.a("DownloadService", "onDestory download service");

        // Runs here on the calling thread, not through the handler, because the handler shutdown
        // that follows drops every queued message.
        pauseAllTasks();

        // stop handler
        handler.shutdown();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.a("DownloadService", "onStart download service");

        // A null intent carries no command, so the service only checks whether it may stop.
        if (intent == null) {
            stopServiceIfIdle();
        } else {
            handleIntent(intent);
        }
    }

    /**
     * Maps the integer action extra to a handler message. Action numbers differ from message
     * codes; for example, action 9 sends CHANGE_ENABLE_ALL_FLAG and action 12 sends
     * CHANGE_APP_VISIBLE_FLAG. A missing action reads as 0 and, like any unknown action, is
     * ignored. Commands are queued rather than run here, so they execute on the handler thread in
     * arrival order.
     */
    private void handleIntent(Intent intent) {
        int action = intent.getIntExtra("com.iflytek.download.action", 0);
        // Defaults to -1 when absent, in which case the delete and flag handlers fall back to a
        // lookup through the url.
        long id = intent.getLongExtra("id", -1L);
        Logger.a("DownloadService", "parseDownloadInfoFromIntent| action = " + action);
        switch (action) {
            case 1:
                // Missing extras fall back to visibility true, type 0, range true, cover false,
                // delete_db true, foreground false and retry_cnt 3. The url, file_path, title,
                // md5, additional_info and post_data extras stay null.
                DownloadTask task = new DownloadTask();
                String url = intent.getStringExtra("url");
                String filePath = intent.getStringExtra("file_path");
                boolean isVisible = intent.getBooleanExtra("visibility", true);
                int taskType = intent.getIntExtra("type", 0);
                boolean enableChecker = intent.getBooleanExtra("range", true);
                String title = intent.getStringExtra("title");
                String fileMd5 = intent.getStringExtra("md5");
                boolean forceDownloadAgain = intent.getBooleanExtra("cover", false);
                boolean canDeleteFile = intent.getBooleanExtra("delete_db", true);
                boolean isForegroundOnly = intent.getBooleanExtra("foreground", false);
                int retryCnt = intent.getIntExtra("retry_cnt", 3);
                String additionalInfo = intent.getStringExtra("additional_info");
                byte[] postData = intent.getByteArrayExtra("post_data");
                task.e(url);
                task.c(isVisible);
                task.c(filePath);
                task.d(taskType);
                task.a(enableChecker);
                task.f(title);
                task.b(forceDownloadAgain);
                task.e(canDeleteFile);
                task.d(isForegroundOnly);
                task.b(retryCnt);
                task.g(additionalInfo);
                task.a(postData);
                task.h(fileMd5);
                // Validation, storing and starting all happen later, in prepareTask on the handler
                // thread.
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_ADD_TASK, task));
                break;

            case 2: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_RESUME_TASK, id));
                break;
            }

            case 3: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_RESTART_TASK));
                break;
            }

            case 4: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_RESET_TASK, id));
                break;
            }

            case 5: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_PAUSE_TASK, id));
                break;
            }

            case 6: {
                DownloadTask taskToDelete = new DownloadTask();
                String downloadUrl = intent.getStringExtra("url");
                taskToDelete.b(id);
                taskToDelete.e(downloadUrl);
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_DELETE_TASK, taskToDelete));
                break;
            }

            case 7: {
                DownloadTask visibleTask = new DownloadTask();
                String downloadUrl = intent.getStringExtra("url");
                visibleTask.c(intent.getBooleanExtra("visibility", true));
                visibleTask.b(id);
                visibleTask.e(downloadUrl);
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_CHANGE_VISIBLE_FLAG, visibleTask));
                break;
            }

            case 8: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_RESET_ALL_TASK));
                break;
            }

            case 9: {
                // The enable-all flag is read from the same visibility extra that actions 1 and 7
                // use.
                boolean isEnable = intent.getBooleanExtra("visibility", true);
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_CHANGE_ENABLE_ALL_FLAG, isEnable));
                break;
            }

            case 12: {
                DownloadTask downloadTask = new DownloadTask();
                String downloadUrl = intent.getStringExtra("url");
                downloadTask.f(intent.getBooleanExtra("view", false));
                downloadTask.b(id);
                downloadTask.e(downloadUrl);
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_CHANGE_APP_VISIBLE_FLAG, downloadTask));
                break;
            }

            case 21: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_PAUSE_APP_TASK, id));
                break;
            }

            case 22: {
                handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_PAUSE_SERVICE, id));
                break;
            }

            default:
                break;
        }
    }

    /**
     * 校验下载任务， 添加到数据库
     *
     * @param task 下载任务
     */
    void prepareTask(DownloadTask task) {
        // An empty n() is rejected with code 20101, and the task is still passed to the reporter
        // so the failure is announced.
        if (task == null || TextUtils.isEmpty(task.n())) {
            task.c(5);
            task.a(20101);
            reporter.c(task);
            return;
        }

        // DownloadTask.a checks n() and e(); a nonzero result is stored as the task's error code
        // and reported instead of storing the task.
        int result = DownloadTask.a(task.n(), task.e());
        if (result != 0) {
            task.c(5);
            task.a(result);
            reporter.c(task);
        } else {
            // database.b inserts the task. A negative return means it could not be stored and
            // gives code 20306; otherwise the returned value is written back with task.b(id).
            long id = database.b(task);
            if (id < 0) {
                {
                    task.c(5);
                    task.a(20306);
                    reporter.c(task);
                    return;
                }
            } else {
                task.b(id);
            }
            // startDownload then either starts the task or parks it in pendingTasks.
            startDownload(task);
        }
    }

    /**
     * Starts a worker when canStartTask allows it and otherwise parks the task in pendingTasks; a
     * task already in activeTasks is reported as error 20104. When this runs from a handler
     * message, the worker's callbacks are queued behind that message, so the activeTasks entry
     * exists by the time they are handled.
     */
    private void startDownload(DownloadTask task) {
        if (activeTasks.get(task.f()) != null) {
            task.c(5);
            task.a(20104);
            reporter.c(task);
            return;
        } else {
            // Read before any map change, because a started task is removed from pendingTasks
            // below and a task already waiting must not be added or reported again.
            boolean isAlreadyPending = pendingTasks.get(task.f()) != null;
            if (canStartTask(task)) {
                DownloadWorker downloadWorker =
                        DownloadWorkerFactory.a(task.f(), task.m(), this);

                // The service is the worker's listener; its callbacks only post messages to the
                // handler.
                downloadWorker.a(this);
                // Without v(), the worker gets the call taking d(), e(), i() and c(); otherwise it
                // gets the overload that takes v(), which is logged as post mode.
                if (task.v() == null) {
                    Logger.a("DownloadService", "startDownload, request mode get");
                    downloadWorker.a(task.n(), task.d(), task.e(), task.i(),
                            task.c());
                } else {
                    Logger.a("DownloadService", "startDownload, request mode post");
                    downloadWorker.a(task.n(), task.v(), task.e(),
                            task.i());
                }
                ActiveTask activeTask = new ActiveTask();
                activeTask.task = task;
                activeTask.worker = downloadWorker;
                task.c(1);
                activeTasks.put(task.f(), activeTask);
                // The row is saved right after the entry is added, so the stored row matches the
                // task's new state.
                database.a(task);
                // pending 情况下已经把任务添加到数据库了
                if (isAlreadyPending) {
                    pendingTasks.remove(task.f());
                }
                reporter.b(task);
                // Only tasks whose o() is true are passed to the scheduler, as in the other update
                // methods.
                if (task.o()) {
                    scheduler.b(task);
                }
            } else if (!isAlreadyPending) {
                task.c(0);
                pendingTasks.put(task.f(), task);
                database.a(task);
                reporter.a(task);
                if (task.o()) {
                    scheduler.b(task);
                }
            }
        }
    }

    /**
     * 估计是不是可以开始下载任务
     *
     * @param task 下载任务
     * @return 是否可以开始下载
     */
    private boolean canStartTask(DownloadTask task) {
        int max = DownloadTask.b();
        int groupMax = DownloadTask.a(task.m());

        int active = activeTasks.size();
        if (active >= max) {
            return false;
        }

        // same group size not exceed groupMax
        if (groupMax > active) {
            return true;
        }

        // Example: with b() = 3 and a(group) = 2, two active tasks both in group X leave room
        // overall (2 < 3), but a third X task counts 2, which is not below 2, so it waits. A task
        // from another group counts 0 and may start.
        int groupActive = 0;
        Iterator<ActiveTask> it = activeTasks.values().iterator();
        while (it.hasNext()) {
            ActiveTask activeTask = it.next();
            if (activeTask.task.m() == task.m()) {
                groupActive++;
            }
        }
        if (groupMax > groupActive) {
            return true;
        }

        return false;
    }

    /**
     * 删除全部task
     */
    final void deleteAllTasks() {
        // Workers are stopped before the maps are cleared, so no worker is left running without a
        // map entry.
        Iterator<ActiveTask> it2 = activeTasks.values().iterator();
        while (it2.hasNext()) {
            ActiveTask next = it2.next();
            next.worker.a();
        }
        activeTasks.clear();
        pendingTasks.clear();

        // The rows are fetched before database.c() so that their d() paths are still known when
        // the files are deleted.
        List<DownloadTask> tasks = database.b();
        database.c();
        for (DownloadTask t : tasks) {
            deleteFile(t.d());
        }
        reporter.a();
        scheduler.a();
    }

    /**
     * 重置一个task
     *
     * @param id id
     */
    void resetTask(long id) {

        // The task leaves whichever map holds it, so startDownload below does not hit the 20104
        // duplicate check.
        ActiveTask atask = activeTasks.get(id);
        if (atask != null) {
            atask.worker.a();
            activeTasks.remove(id);
        } else {
            pendingTasks.remove(id);
        }

        // A fresh copy is read from the database instead of reusing the in-memory object; if no
        // record exists, nothing is restarted.
        DownloadTask task = database.a(id);
        if (task != null) {
            task.a(0);
            task.a((String) null);
            task.a(0L);
            task.c(0L);
            // b(3) uses the same int overload that handleIntent feeds with retry_cnt, whose
            // default is 3.
            task.b(3);
            deleteFile(task.d());
            startDownload(task);
        }
    }

    /**
     * 重置全部task
     */
    final void resetAllTasks() {
        Iterator<ActiveTask> it2 = activeTasks.values().iterator();
        while (it2.hasNext()) {
            ActiveTask task = it2.next();
            task.worker.a();
        }
        activeTasks.clear();
        pendingTasks.clear();

        // Each stored row is cleared, its file is deleted and the row goes to startDownload.
        // canStartTask lets only as many start as the limits allow, and the rest land in
        // pendingTasks.
        List<DownloadTask> tasks = database.b();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                task.a(0);
                task.a((String) null);
                task.a(0L);
                task.c(0L);
                deleteFile(task.d());
                startDownload(task);
            }
        }
    }

    /**
     * 重启全部task
     */
    final void restartTasks() {
        List<DownloadTask> tasks = database.b();
        if (tasks != null && !tasks.isEmpty()) {
            for (DownloadTask task : tasks) {
                // Rows whose k() is 3 are left alone.
                if (task.k() == 3) {
                    continue;
                }
                // continue or restart
                if (task.h() && task.o()) {
                    // Only rows with both h() and o() start again. Rows with h() but not o() stay
                    // stored but idle, and rows without h() are removed together with their files.
                    startDownload(task);
                } else {
                    // delete
                    if (!task.h()) {
                        database.b(task.f());
                        deleteFile(task.d());
                    }
                }
            }
        }
    }

    /**
     * 删除指定task
     *
     * @param id DownloadTask id
     */
    final void deleteTask(long id) {
        // The task is dropped from memory first, whether it was running or waiting.
        ActiveTask at = activeTasks.get(id);
        if (at != null) {
            at.worker.a();
            activeTasks.remove(id);
        } else {
            pendingTasks.remove(id);
        }
        // The stored row decides the rest: with no row, nothing is reported and no waiting task is
        // started.
        DownloadTask task = database.a(id);

        if (task != null) {
            database.b(id);
            // The file is kept when k() is 3; in every other case it goes along with the row.
            if (3 != task.k()) {
                deleteFile(task.d());
            }
            reporter.g(task);
            scheduler.a(id);
            // The freed slot may let a waiting task start.
            startPendingTasks();

        }
    }

    /**
     * Fills free slots from pendingTasks in HashMap iteration order and stops at the first task
     * canStartTask rejects, so waiting tasks after that one are not tried on this call.
     */
    private void startPendingTasks() {
        // iterate over a copy, startDownload removes started tasks from pendingTasks
        Iterator<DownloadTask> it = new ArrayList<>(pendingTasks.values()).iterator();
        while (it.hasNext()) {
            DownloadTask next = it.next();
            if (canStartTask(next)) {
                startDownload(next);
            } else {
                break;
            }
        }
    }

    /**
     * Stops every worker and applies c(4) to each active task. The row is saved when h() is true;
     * otherwise the row and its file are deleted. Both maps are then emptied, and pending tasks
     * leave memory only, keeping their stored rows.
     */
    private void pauseAllTasks() {
        if (activeTasks.size() > 0) {
            Iterator<ActiveTask> it2 = activeTasks.values().iterator();
            while (it2.hasNext()) {
                ActiveTask next = it2.next();
                next.worker.a();
                DownloadTask task = next.task;
                task.c(4);
                if (task.h()) {
                    database.a(task);
                } else {
                    // delete
                    database.b(task.f());
                    deleteFile(task.d());
                }
            }
            activeTasks.clear();
            pendingTasks.clear();
            reporter.b();
        }
    }

    final void pauseScheduler() {
        scheduler.a();
    }

    /**
     * Null or empty paths are skipped; the result of File.delete is not checked, so a missing file
     * is ignored.
     */
    private void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Message codes for DownloadHandler: 1 to 4 carry worker callbacks and 11 to 23 carry
     * commands. They are separate from the action numbers read in handleIntent.
     */
    static final int DOWNLOAD_HANDLER_TASK_STARTED = 1;
    static final int DOWNLOAD_HANDLER_TASK_ERROR = 2;
    static final int DOWNLOAD_HANDLER_TASK_FINISHED = 3;
    static final int DOWNLOAD_HANDLER_TASK_PROGRESS = 4;
    static final int DOWNLOAD_HANDLER_ADD_TASK = 11;
    static final int DOWNLOAD_HANDLER_CHANGE_ENABLE_ALL_FLAG = 12;
    static final int DOWNLOAD_HANDLER_CHANGE_VISIBLE_FLAG = 13;
    static final int DOWNLOAD_HANDLER_DELETE_TASK = 14;
    static final int DOWNLOAD_HANDLER_RESET_TASK = 15;
    static final int DOWNLOAD_HANDLER_RESUME_TASK = 16;
    static final int DOWNLOAD_HANDLER_PAUSE_TASK = 17;
    static final int DOWNLOAD_HANDLER_RESET_ALL_TASK = 18;
    static final int DOWNLOAD_HANDLER_RESTART_TASK = 19;
    static final int DOWNLOAD_HANDLER_DELETE_ALL_TASK = 20;
    static final int DOWNLOAD_HANDLER_CHANGE_APP_VISIBLE_FLAG = 21;
    static final int DOWNLOAD_HANDLER_PAUSE_APP_TASK = 22;
    static final int DOWNLOAD_HANDLER_PAUSE_SERVICE = 23;

    @Override
    public void onError(int errorCode, String errorMsg, DownloadWorker worker) {
        Logger.a("DownloadService", "onError errorCode : " + errorCode);
        if (handler != null && worker != null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.taskId = worker.b();
            errorInfo.requestId = worker.d();
            errorInfo.errorCode = errorCode;
            errorInfo.errorMessage = errorMsg;
            handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_TASK_ERROR, errorInfo));
        }
    }

    @Override
    public void onProgress(long currentBytes, int percent, DownloadWorker worker) {
        Logger.a("DownloadService", "onProgress percent : " + percent + " currentBytes : " + currentBytes);
        if (handler != null && worker != null) {
            DownloadTask task = new DownloadTask();
            task.b(worker.b());
            task.a(currentBytes);
            handler.enqueueMessage(handler
                    .obtainMessage(DOWNLOAD_HANDLER_TASK_PROGRESS, percent, worker.d(), task));
        }
    }

    @Override
    public void onStart2(long length, String mimeType, String newPath, String eTag, DownloadWorker worker) {

        Logger.a("DownloadService", "onStart length : " + length + " mimeType : " + mimeType + " newPath : " + newPath
                + " eTag : " + eTag);

        if (handler != null && worker != null) {
            DownloadTask task = new DownloadTask();
            task.b(worker.b());
            task.c(length);
            task.d(mimeType);
            task.b(newPath);
            task.a(eTag);
            handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_TASK_STARTED, task));
        }
    }

    /**
     * Changes only a task that is still in activeTasks, so a start message for a task paused or
     * deleted in the meantime is ignored.
     */
    void updateTaskStarted(long totalBytes, String mimeType, String filePath, String eTag, long id) {
        ActiveTask activeTask = activeTasks.get(id);
        if (activeTask != null) {
            DownloadTask task = activeTask.task;
            task.c(2);
            task.c(totalBytes);
            task.d(mimeType);
            task.b(filePath);
            task.a(eTag);
            // Saved at once, so the stored row holds the length, type, path and eTag.
            database.a(task);
            if (task.o()) {
                scheduler.b(task);
            }
            reporter.h(task);
        }
    }

    /**
     * Nothing is written to the database here. The progress reaches the stored row only when a
     * later path such as pauseTask or onDownloadFinished calls database.a.
     */
    void updateProgress(long downloadedBytes, int progress, long id) {
        ActiveTask activeTask = activeTasks.get(id);
        if (activeTask != null) {
            DownloadTask task = activeTask.task;
            task.c(2);
            task.a(downloadedBytes);
            task.e(progress);
            if (task.o()) {
                scheduler.b(task);
            }
            reporter.d(task);
        }
    }

    /**
     * 更新task的view标记
     *
     * @param id   id
     * @param flag view标记
     */
    final void updateTaskFlag(long id, boolean flag) {
        // Works on the stored row only; an in-memory copy of the same task in either map is not
        // changed.
        if (database != null) {
            DownloadTask task = database.a(id);
            if (task != null) {
                task.f(flag);
                database.a(task);
            }
        }
    }

    @Override
    public void onFinish(String filePath, DownloadWorker worker) {
        Logger.a("DownloadService", "onFinish filename : " + filePath);
        if (handler != null && worker != null) {
            DownloadTask task = new DownloadTask();
            task.b(worker.b());
            task.b(filePath);
            handler.enqueueMessage(handler.obtainMessage(DOWNLOAD_HANDLER_TASK_FINISHED, task));
        }
    }

    /**
     * Ignored unless the task is still active.
     */
    void onDownloadFinished(String filePath, long id) {
        ActiveTask activeTask = activeTasks.get(id);
        if (activeTask != null) {
            DownloadTask task = activeTask.task;
            task.b(filePath);
            task.c(3);
            // When the FileChecker check fails, the task goes to handleTaskError with 20309. That
            // call overwrites c(3) with c(5) and, because of that code, always deletes the row and
            // the file.
            boolean md5CheckResult = FileChecker.a(task.w(), filePath);
            if (!md5CheckResult) {
                Logger.a("DownloadService", "check filemd5 failure!");
                handleTaskError(20309, "check md5 failure", id);
                return;
            } else {
                Logger.a("DownloadService", "check filemd5 success!");
            }
            database.a(task);
            if (task.o()) {
                scheduler.b(task);
            }
            reporter.e(task);
            // When r() is true, the row is removed once the completed task has been saved and
            // reported.
            if (task.r()) {
                database.b(id);
            }
            activeTasks.remove(id);
            // The slot is freed and refilled before the slow chmod calls below.
            startPendingTasks();

            //设置下载的文件和目录可读
            String filesDir = getFilesDir().getAbsolutePath();
            if (filePath.startsWith(filesDir)) {
                String[] dirs = filePath.substring(filesDir.length()).split(File.separator);
                try {
                    String tempDir = "";
                    for (int i = 1, count = dirs.length; i < count; i++) {
                        tempDir = tempDir + File.separator + dirs[i];
                        String mode = i == count - 1 ? "644" : "755";
                        String[] command = {"chmod", mode, filesDir + tempDir};
                        ProcessBuilder builder = new ProcessBuilder(command);
                        Process process = builder.start();
                        try {
                            process.waitFor();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag instead of swallowing it; the process is
                            // destroyed either way.
                            Thread.currentThread().interrupt();
                        } finally {
                            process.destroy();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // scheduler.c runs only for tasks whose q() is true, after all the bookkeeping above.
            if (task.q()) {
                scheduler.c(task);
            }
        }
    }

    /**
     * Ignored unless the task is still active.
     */
    void handleTaskError(int errorCode, String errorMessage, long taskId) {
        ActiveTask activeTask = activeTasks.get(taskId);
        if (activeTask != null) {
            DownloadTask task = activeTask.task;
            // Each failure writes j() minus one back through b(int), the same counter resumeTask
            // checks when it chooses between resuming and resetting.
            task.b(task.j() - 1);
            task.c(5);
            task.a(errorCode);

            // The row is kept only when h() is true and the error is not the check failure 20309;
            // otherwise the row and the partial file are deleted.
            if (task.h() && errorCode != 20309) {
                database.a(task);
            } else {
                // delete
                database.b(taskId);
                deleteFile(task.d());
            }
            if (task.o()) {
                scheduler.b(task);
            }
            reporter.c(task);
            activeTasks.remove(taskId);
            startPendingTasks();

        }
    }

    /**
     * Reports 20302 for an active id, 20307 for a pending one and 20304 for an id with no stored
     * row, changing nothing in each case.
     */
    void resumeTask(long id) {

        ActiveTask atask = activeTasks.get(id);
        if (atask != null) {

            reporter.a(20302, id);
            return;
        }
        if (pendingTasks.get(id) != null) {

            reporter.a(20307, id);
            return;
        }

        DownloadTask task = database.a(id);
        if (task == null) {
            reporter.a(20304, id);
            return;
        }

        // 没有重试次数或不支持断点续传，从头开始下载
        if (task.j() <= 0 || !task.h()) {
            // resetTask also sets b(3) again, so the counter starts over.
            resetTask(id);
            // continue download task with last download progress
        } else {
            // startDownload uses the stored row as it is, so the worker gets the saved fields.
            startDownload(task);
        }
    }

    /**
     * Affects only an active task; a pending task with this id stays queued.
     */
    void pauseTask(long id) {
        ActiveTask activeTask = activeTasks.get(id);
        if (activeTask != null) {
            activeTask.worker.a();
            activeTasks.remove(id);
            DownloadTask task = activeTask.task;
            task.c(4);
            if (task.h()) {
                database.a(task);
            } else {
                // delete
                database.b(id);
                deleteFile(task.d());
            }
            reporter.f(task);
            if (task.o()) {
                scheduler.b(task);
            }
            // The freed slot can let a waiting task start.
            startPendingTasks();
        }
    }

    /**
     * The live task from either map is preferred. changed is true only for a live task whose o()
     * differs from the requested value.
     */
    void setTaskVisibility(long id, boolean visible) {
        if (database != null) {
            DownloadTask task = null;
            ActiveTask t = activeTasks.get(id);
            if (t != null) {
                task = t.task;
            } else {
                task = pendingTasks.get(id);
            }
            boolean changed = task != null && task.o() != visible;
            if (changed) {
                task.c(visible);
            }
            // Showing touches the scheduler and database only for a live task that changed. Hiding
            // always removes the id from the scheduler and writes the flag into the stored row,
            // even for a task in neither map.
            if (visible) {
                if (changed) {
                    scheduler.b(task);
                    database.a(task);
                }
            } else {
                // not visible, remove it from scheduler
                scheduler.a(id);
                DownloadTask task2 = database.a(id);
                if (task2 != null) {
                    task2.c(visible);
                    database.a(task2);

                }

            }

        }
    }

    /**
     * Works on stored rows only: each row whose k() is neither 5 nor 3 is saved with c(4), while
     * workers and the in-memory maps are left as they are.
     */
    final void pauseRunningTasks() {
        List<DownloadTask> tasks = database.b();
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                if (task != null) {
                    int state = task.k();
                    if (state != 5 && state != 3) {
                        Logger.a("DownloadService", "app create | update running download task to stop");
                        task.c(4);
                        database.a(task);
                    }
                }
            }
        }
    }

    /**
     * Applies the flag to every task in memory and saves each one; rows of tasks in neither map
     * keep their stored flag. With true the whole list goes to scheduler.a(tasks), and with false
     * the no-argument scheduler.a() runs.
     */
    void setAllTasksEnabled(boolean visible) {
        if (database != null) {
            ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
            for (DownloadTask t : pendingTasks.values()) {
                t.c(visible);
                tasks.add(t);
                database.a(t);
            }
            for (ActiveTask task : activeTasks.values()) {
                DownloadTask t = task.task;
                t.c(visible);
                tasks.add(t);
                database.a(t);
            }

            if (visible) {
                scheduler.a(tasks);
            } else {
                scheduler.a();
            }
        }
    }

    /**
     * Called after every dispatched message and on a null start intent. The service stops only
     * when no accepted message is waiting and both maps are empty;
     * DownloadServiceHelper.a(this).c() runs before stopSelf, and database.a() runs after it.
     */
    final void stopServiceIfIdle() {
        Logger.a("DownloadService", "checkServiceCanStop");

        if (!handler.hasPendingMessages() && activeTasks.isEmpty() && pendingTasks.isEmpty()) {
            DownloadServiceHelper.a(this).c();
            stopSelf();
            if (database != null) {
                database.a();
            }
        }
    }
}
