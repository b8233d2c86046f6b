/*
 * Pairs a download task with the worker running it, for the service's activeTasks map.
 */
package com.iflytek.autoupdate;

import com.iflytek.autoupdate.download.DownloadTask;
import com.iflytek.autoupdate.net.worker.DownloadWorker;

/**
 * 正在用的下载任务
 */
class ActiveTask {
    DownloadTask task;
    DownloadWorker worker;
}
