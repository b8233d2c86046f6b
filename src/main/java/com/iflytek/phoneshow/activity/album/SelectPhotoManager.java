/*
 * Coordinates processing of selected photos keyed by their original file path. addPhoto reuses a
 * stored result, or builds a task and offers it to a bounded queue; when the queue is full the
 * task is parked in mRemainTasks. A SelectPhotoExecutor running on a thread pool takes the queued
 * tasks. The shared task callback stores successful results, moves one parked task into the queue
 * after each result, and reports success, failure and completion to registered clients. On an
 * out-of-memory report the queue capacity is lowered by one and persisted in preferences, and the
 * executor is restarted. release stops the executor, shuts down the pool and cancels parked tasks.
 */
package com.iflytek.phoneshow.activity.album;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片处理管理器
 */
public class SelectPhotoManager {

    /**
     * log tag
     */
    private static final String TAG = SelectPhotoManager.class.getSimpleName();
    /**
     * 处理结果存储目录
     */
    public static final String PROCESS_DIR = CacheDirManager.getInstance().getImageTempDir();
    /**
     * 获取当前系统的CPU数目
     */
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * 线程池维护线程的最少数量
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * 线程池维护线程的最大数量
     */
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 线程池维护线程所允许的空闲时间
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * record remain task caused by block size
     */
    Map<String, PhotoProcessTask> mRemainTasks;

    /**
     * record all tasks that were put into the task queue
     */
    Map<String, PhotoProcessTask> mQueueTasks;



    /**
     * task callback
     */
    PhotoProcessTask.IResultCallback mTaskCallback;

    /**
     * task queue
     */
    BlockingQueue<PhotoProcessTask> mTaskQueue;

    /**
     * task runner
     */
    ThreadPoolExecutor mTaskRunner;

    /**
     * task executor
     */
    SelectPhotoExecutor mExecutor;

    /**
     * the results of image processing
     */
    Map<String, PhotoProcessInfo> mFinishedResults;

    /**
     * clients callback
     */
    List<IProcessCallback> mCallbacks;

    /**
     * default size
     */
    private static final int DEFAULT_BLOCK_QUEUE_SIZE = 3;
    /**
     * current block size
     */
    int mCurrentBlockQueueSize = DEFAULT_BLOCK_QUEUE_SIZE;

    /**
     * executing flag
     */
    boolean mIsProcessing = false;

    public SelectPhotoManager() {
        init();
    }

    private void init() {
        // Read once from preferences; afterwards only onOOM changes it, and it writes each change
        // back so later managers start with the reduced size.
        mCurrentBlockQueueSize = getCurrentBlockQueueSize();
        //////// init collection
        mFinishedResults = new ConcurrentHashMap<String, PhotoProcessInfo>();
        mRemainTasks = new HashMap<String, PhotoProcessTask>();
        mQueueTasks = new HashMap<String, PhotoProcessTask>();

        //////// init thread
        BlockingQueue<Runnable> releaseQueue = new ArrayBlockingQueue<Runnable>(1);
        // The pool runs executor threads, one for each startExecutor call. Its hand-off queue
        // holds a single waiting runnable, and threads above CORE_POOL_SIZE end after 1 ms idle.
        // With 4 CPUs the pool has 5 core and 9 maximum threads.
        mTaskRunner = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.MILLISECONDS, releaseQueue);
    }

    /**
     * 清除所有裁剪的临时图片缓存
     */
    public static void clearCropHistory() {
        // Works on the directory alone; no manager's mFinishedResults is touched.
        FileUtils.delAllFile(PROCESS_DIR);
    }

    /**
     * start the executor if it is not processing yet
     */
    private synchronized void startExecutor() {
        // mIsProcessing makes repeated addPhoto calls share one executor. Each new start builds a
        // fresh queue, so a capacity lowered by onOOM takes effect.
        if (!mIsProcessing) {
            mIsProcessing = true;
            // Queue capacity is the persisted size capped at MAXIMUM_POOL_SIZE, with a floor of 1.
            // With 4 CPUs a size of 3 stays 3 and a size of 12 becomes 9.
            mTaskQueue = new LinkedBlockingQueue<PhotoProcessTask>(((mCurrentBlockQueueSize > MAXIMUM_POOL_SIZE) ?
                    MAXIMUM_POOL_SIZE : Math.max(1, mCurrentBlockQueueSize)));
            mExecutor = new SelectPhotoExecutor(mTaskQueue);
            mTaskRunner.execute(mExecutor);
            Logger.getDefaultLogger().info("load", "--->startExecutor");
        }
    }

    /**
     * stop the executor
     */
    private synchronized void stopExecutor() {
        if (mTaskQueue != null) {
            // Tasks still waiting in the queue move to mRemainTasks, so quit's clear does not lose
            // them and they can be offered again after a restart. A path that is already parked
            // keeps its existing task.
            List<PhotoProcessTask> pending = new ArrayList<PhotoProcessTask>();
            mTaskQueue.drainTo(pending);
            for (PhotoProcessTask pendingTask : pending) {
                String path = pendingTask.getProcessInfo().getOriginalPath();
                if (!mRemainTasks.containsKey(path)) {
                    mRemainTasks.put(path, pendingTask);
                }
            }
            mTaskQueue.clear();
        }

        if (mExecutor != null) {

            Logger.getDefaultLogger().info("load", "--->stopExecutor");
            mExecutor.quit();
            mExecutor = null;
        }

        // Cleared last, so the next startExecutor builds a new queue and executor.
        mIsProcessing = false;
    }

    /**
     * release all data ,when clients lifecycle destroy ,must be called
     *
     * @param withoutClearTmpFiles 是否同步清除裁剪的缓存
     */
    public void release(boolean withoutClearTmpFiles) {
        // Callbacks are dropped first, so no client is notified of anything that ends during
        // shutdown.
        mCallbacks = null;
        stopExecutor();
        if (null != mTaskRunner) {
            // shutdown does not interrupt running work; the executor thread ends through quit,
            // which stopExecutor has already called.
            mTaskRunner.shutdown();
        }
        if (null != mRemainTasks && !mRemainTasks.isEmpty()) {
            Iterator<Map.Entry<String, PhotoProcessTask>> itr = mRemainTasks.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, PhotoProcessTask> task = itr.next();
                // Detached before cancelling, so any later report from this task does not reach
                // the manager's callback.
                task.getValue().removeCallback(getTaskCallback());
                task.getValue().cancel(true);
                itr.remove();
            }
        }
        // When the flag is true, stored results and their files are deleted in the background.
        if (withoutClearTmpFiles) {
            clearTmpResults();
        }
    }

    /**
     * 清除所有裁剪的文件缓存
     */
    public void clearTmpResults() {
        // Deletion runs on an AsyncTask. mFinishedResults is a ConcurrentHashMap, so removing
        // entries through its iterator while other threads add results does not throw; a result
        // added during the pass may survive it.
        if (null != mFinishedResults && !mFinishedResults.isEmpty()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Iterator<Map.Entry<String, PhotoProcessInfo>> itr = mFinishedResults.entrySet().iterator();
                    while (itr.hasNext()) {
                        String path = itr.next().getValue().getDestinationPath();
                        FileUtils.delFile(path);
                        itr.remove();
                    }
                    return null;
                }
            }.execute();
        }

    }

    /**
     * 删除图片修改缓存,参数为原来图片地址
     * 如: "/storage/emulated/0/pic.113.jpg"
     *
     * @param originalPaths 原来图片的地址
     */
    public void deleteOldCroppedResult(final String... originalPaths) {
        // Matches original paths exactly, with case-sensitive List.contains. It deletes each
        // matching destination file and forgets the result, so the next addPhoto for that path
        // processes it again.
        if (null != originalPaths && originalPaths.length > 0 &&
                null != mFinishedResults && !mFinishedResults.isEmpty()) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... arg) {
                    List<String> list = Arrays.asList(arg);
                    if (null != list && !list.isEmpty()) {
                        Iterator<Map.Entry<String, PhotoProcessInfo>> itr = mFinishedResults.entrySet().iterator();
                        while (itr.hasNext()) {
                            Map.Entry<String, PhotoProcessInfo> cropInfo = itr.next();
                            String originPath = cropInfo.getValue().getOriginalPath();
                            String destinationPath = cropInfo.getValue().getDestinationPath();
                            if (list.contains(originPath)) {
                                FileUtils.delFile(destinationPath);
                                itr.remove();
                            }

                        }
                    }
                    return null;
                }
            }.execute(originalPaths);
        }
    }

    /**
     * dump resources
     */
    public void dump() {

        // Only writes log lines; no state changes.
        if (null != mRemainTasks && !mRemainTasks.isEmpty()) {
            Iterator<Map.Entry<String, PhotoProcessTask>> itr = mRemainTasks.entrySet().iterator();
            Log.i(TAG, "remain tasks : " + "\n");
            while (itr.hasNext()) {
                Map.Entry<String, PhotoProcessTask> task = itr.next();
                PhotoProcessTask processTask = task.getValue();
                String taskInfo = task.getKey() + ":\t" + processTask.getProcessInfo().getOriginalPath() + "\n";
                Log.i(TAG, taskInfo);
            }
        }

        if (null != mFinishedResults && !mFinishedResults.isEmpty()) {
            for (Map.Entry<String, PhotoProcessInfo> result : mFinishedResults.entrySet()) {
                String path = result.getValue().getDestinationPath();
                String resultInfo = result.getKey() + ":\t" + path + "\n";
                Log.i(TAG, resultInfo);
            }
        }
    }

    /**
     * register process callback
     */
    public void registerCallback(IProcessCallback callback) {
        // The list is created on first use, and again after release has set it to null. A callback
        // already present, compared by equals, is not added twice.
        if (null == mCallbacks) {
            mCallbacks = new ArrayList<IProcessCallback>();
        }
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * unregister process callback
     */
    public void unregisterCallback(IProcessCallback callback) {
        if (null != mCallbacks && mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * add photo to execute
     *
     * @param originalPath 原图片路径
     */
    public void addPhoto(String originalPath) {
        // A path with a stored result is reported as a success at once, without starting the
        // executor. Paths are compared exactly, so the same file reached by a different path
        // string is processed again.
        if (mFinishedResults.containsKey(originalPath)) {
            PhotoProcessInfo result = mFinishedResults.get(originalPath);
            reportSuccess(result);
        } else {
            startExecutor();
            PhotoProcessInfo processInfo = new PhotoProcessInfo(originalPath);
            // The last argument is true only when the block size has dropped to 0.
            PhotoProcessTask task = new PhotoProcessTask(processInfo, getTaskCallback(), (mCurrentBlockQueueSize == 0));
            // offer does not wait. If the queue is full, for example capacity 3 with three tasks
            // already waiting, the task is parked and enqueueRemainTask offers it later. Parking a
            // second task for the same path replaces the map entry for that path.
            if (!mTaskQueue.offer(task)) {
                mRemainTasks.put(originalPath, task);
                Log.i(TAG, "not enough space in task queue!");
            } else {
                mQueueTasks.put(originalPath, task);
            }
        }
    }

    /**
     * add photo to execute
     */
    public void addPhoto(String originalPath,
                         PhotoProcessConfig newConfig) {
        // A stored result is reused only when its config equals newConfig. Otherwise, or when no
        // result exists, a new task runs, and its success later overwrites the stored result for
        // that path.
        boolean isNeedExecuteTask = true;
        // 本地有该path缓存结果
        if (mFinishedResults.containsKey(originalPath)) {
            PhotoProcessInfo processInfo = mFinishedResults.get(originalPath);
            // config 并没有改变
            if (processInfo.getConfig().equals(newConfig)) {
                isNeedExecuteTask = false;
                reportSuccess(processInfo);
            }
        }
        if (isNeedExecuteTask) {
            startExecutor();
            PhotoProcessInfo processInfo = new PhotoProcessInfo(originalPath, newConfig);
            PhotoProcessTask task = new PhotoProcessTask(processInfo, getTaskCallback(), (mCurrentBlockQueueSize == 0));
            if (!mTaskQueue.offer(task)) {
                mRemainTasks.put(originalPath, task);
                Log.i(TAG, "not enough space in task queue!");
            } else {
                mQueueTasks.put(originalPath, task);
            }
        }

    }

    /**
     * remove photo to delete or unnecessary
     *
     * @param originalPath 原图片路径
     */
    public void deletePhoto(String originalPath) {

        // An unfinished queued task is detached from the manager's callback and cancelled, and the
        // executor skips cancelled tasks when it takes them. Its entry stays in mQueueTasks, and
        // any result already stored for the path is left for deleteOldCroppedResult.
        if (mQueueTasks.containsKey(originalPath)) {
            PhotoProcessTask processTask = mQueueTasks.get(originalPath);
            if (!processTask.isFinished()) {
                processTask.removeCallback(getTaskCallback());
                processTask.cancel(true);
            }
        }

        // A parked task is cancelled and removed as well, so enqueueRemainTask never offers it.
        if (mRemainTasks.containsKey(originalPath)) {
            PhotoProcessTask processTask = mRemainTasks.get(originalPath);
            if (!processTask.isFinished()) {
                processTask.removeCallback(getTaskCallback());
                processTask.cancel(true);
            }
            mRemainTasks.remove(originalPath);
        }
    }

    private PhotoProcessTask.IResultCallback getTaskCallback() {
        if (null == mTaskCallback) {
            mTaskCallback = new PhotoProcessTask.IResultCallback() {
                @Override
                public void onSuccessed(PhotoProcessInfo info) {
                    // Keyed by original path, so a later result for the same path replaces this
                    // one.
                    mFinishedResults.put(info.getOriginalPath(), info);

                    // Offered before reporting, so the completion check in reportSuccess already
                    // sees a parked task that moved into the queue.
                    enqueueRemainTask();
                    reportSuccess(info);
                }

                @Override
                public void onFailed(PhotoProcessInfo info) {
                    enqueueRemainTask();

                    reportFail(info);
                }

                @Override
                public void onOOM() {

                    Logger.getDefaultLogger().info("oom", "on oom...");

                    // Stopping first parks every waiting task in mRemainTasks, so nothing is lost
                    // when the queue is replaced.
                    stopExecutor();

                    // A size of 3 becomes 2 and the restarted queue holds 2 tasks. From 1 the size
                    // falls to 0, which still gives a queue of capacity 1 but makes new tasks
                    // receive true as their last constructor argument.
                    mCurrentBlockQueueSize--;
                    mCurrentBlockQueueSize = (mCurrentBlockQueueSize < 0) ? 0 : mCurrentBlockQueueSize;

                    updateBlockQueueSize(mCurrentBlockQueueSize);

                    Logger.getDefaultLogger().info("oom", "new block size=" + mCurrentBlockQueueSize);

                    // The new executor gets a fresh queue built from the reduced size. Only one
                    // parked task is offered back here; the rest follow one per finished task.
                    startExecutor();
                    enqueueRemainTask();
                }
            };
        }
        return mTaskCallback;
    }

    private int getCurrentBlockQueueSize() {
        // A stored -1 marks a missing preference. In that case the default 3 is written and
        // returned; otherwise the stored value, possibly 0, is used.
        int size = DEFAULT_BLOCK_QUEUE_SIZE;
        Context context = PhoneShowAPIImpl.getApplicationContext();
        AppPreferences preferences = AppPreferences.instance(context);
        String key = "block_queue_size";
        int maxBlockSize = preferences.getInt(key, -1);
        if (-1 == maxBlockSize) {
            AppPreferences.instance(context).putInt(key, size);
        } else {
            size = maxBlockSize;
        }
        return size;
    }

    private void updateBlockQueueSize(int size) {
        // Negative sizes are not stored; onOOM never passes one because it floors the size at 0.
        if (size >= 0) {
            Context context = PhoneShowAPIImpl.getApplicationContext();
            String key = "block_queue_size";
            AppPreferences.instance(context).putInt(key, size);
        }
    }

    private void enqueueRemainTask() {
        // Offers at most one parked task per call: the first in the HashMap's iteration order,
        // which need not be the order tasks were added. If the offer fails the task stays parked
        // and the loop still stops.
        if (null != mRemainTasks && !mRemainTasks.isEmpty()) {

            Iterator<Map.Entry<String, PhotoProcessTask>> itr = mRemainTasks.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, PhotoProcessTask> task = itr.next();
                boolean enqueue = mTaskQueue.offer(task.getValue());
                if (enqueue) {
                    mQueueTasks.put(task.getKey(), task.getValue());
                    itr.remove();
                }
                break;
            }
        }
    }


    private void reportFail(PhotoProcessInfo originalPath) {
        if (null != mCallbacks && !mCallbacks.isEmpty()) {
            for (IProcessCallback processCallback : mCallbacks) {
                processCallback.onProcessFailed(originalPath);
            }
        }

        // Completion is reported only when no task is parked or waiting; a task the executor has
        // already taken counts in neither collection.
        if (mRemainTasks.isEmpty() && mTaskQueue.isEmpty()) {
            reportComplete();
        }

    }

    private void reportSuccess(PhotoProcessInfo originalPath) {
        if (null != mCallbacks && !mCallbacks.isEmpty()) {
            for (IProcessCallback processCallback : mCallbacks) {
                processCallback.onProcessSuccessed(originalPath);
            }
        }
        // Completion can be reported more than once, once for each result that finds both
        // collections empty.
        if (mRemainTasks.isEmpty() && mTaskQueue.isEmpty()) {
            reportComplete();
        }
    }

    private void reportComplete() {
        if (null != mCallbacks && !mCallbacks.isEmpty()) {
            for (IProcessCallback processCallback : mCallbacks) {
                processCallback.onProcessCompleted();
            }
        }
    }

    /**
     * Provide clients callback
     */
    public interface IProcessCallback {

        /**
         * report when destiniation is ready
         *
         * @param processInfo 封装了源图片或目标图片信息
         */
        void onProcessSuccessed(PhotoProcessInfo processInfo);

        /**
         * report when selected photo process fail
         */
        void onProcessFailed(PhotoProcessInfo originalPath);

        /**
         * report execute complete ,when both queues empty
         */
        void onProcessCompleted();

    }

}
