/*
 * Singleton that runs download groups. startDownload records a group's items, its tasks and a
 * weakly held callback, then queues one DownloadTask per item on a PriorityExecutor. Each task
 * reports back through the DownloadListener methods here, which turn per-item events into group
 * callbacks: progress summed over all items, completion once no item is pending or running, and,
 * on the first error, a cancel of the whole group. The three maps share the group as key and are
 * filled and cleared together, and every method that touches them holds this instance's lock.
 */
package com.iflytek.http.downloader;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 下载管理器(下载资源类型为文件，不支持其它类型)
 * 
 * 下载时会先写入加.temp后缀的临时文件，完成后再保存为目标文件；
 * 非线程安全
 * 
 */
public final class DownloadManager implements DownloadListener{
    
    private static DownloadManager instance; 
    private Executor executor;
    
    
    /** Map<DownloadGroup, List<DownloadItem>> */
    private HashMap<DownloadGroup, List<DownloadItem>> downloadItemsMap;
    
    /** Map<DownloadGroup, List<DownloadTask>> */
    private HashMap<DownloadGroup, List<DownloadTask>> taskMap;
    
    /** Map<DownloadGroup, DownloadCallback> */
    private HashMap<DownloadGroup, WeakReference<DownloadCallback>> callbackMap;
    
    private DownloadManager() {
        executor = new PriorityExecutor();
        downloadItemsMap = new HashMap<DownloadGroup, List<DownloadItem>>();
        taskMap = new HashMap<DownloadGroup, List<DownloadTask>>();
        callbackMap = new HashMap<DownloadGroup, WeakReference<DownloadCallback>>();
        if(executor == null) {
            executor = new PriorityExecutor();
        }
    }
    
    public static DownloadManager getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if(instance == null ) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    /** 注册回调并添加下载任务 */
    public final synchronized void startDownload(Context context, DownloadGroup group, DownloadCallback callback) {
        // A group with a null or empty item list is ignored: nothing is registered and no callback
        // fires.
        List<DownloadItem> items = group.getDownloadItemList();
        if(items != null && !items.isEmpty()) {
            List<DownloadTask> tasks = new ArrayList<DownloadTask>();
            // Starting the same group again replaces its task, item and callback entries; the
            // earlier tasks are not cancelled here. They are in place before a task runs, so a
            // task that ends at once (its file is already there) finds them.
            taskMap.put(group, tasks);
            downloadItemsMap.put(group, items);
            // Held weakly, so a callback that is garbage collected simply stops receiving events
            // while the downloads go on.
            callbackMap.put(group, new WeakReference<DownloadCallback>(callback));
            for(DownloadItem item:items){
                DownloadTask task = new DownloadTask(context, group, item, this);
                tasks.add(task);
                // Tasks run on pool threads, so their listener calls can arrive while this method
                // still holds the lock; they wait on it until every task is queued.
                executor.execute(task);
            }
        }
    }
    
    /** 取消一个下载组*/
    public final synchronized void cancelGroup(DownloadGroup group) {
        List<DownloadTask> taskList = taskMap.get(group);
        if(taskList != null && !taskList.isEmpty()) {
            for(DownloadTask task : taskList) {
                // Each task marks its item cancelled (state 3) and stops any network request it
                // has already started.
                task.cancel();
            }
        }
        
        // Entries are removed after the tasks are cancelled, so late events from those tasks find
        // no items or callback and report nothing.
        taskMap.remove(group);
        downloadItemsMap.remove(group);
        callbackMap.remove(group);
    }
    
    /** 取消所有下载组*/
    public final synchronized void cancelAll() {
        for(DownloadGroup group : taskMap.keySet()) {
            List<DownloadTask> taskList = taskMap.get(group);
            if(taskList != null && !taskList.isEmpty()) {
                for(DownloadTask task : taskList) {
                    task.cancel();
                }
            }
        }
        taskMap.clear();
        downloadItemsMap.clear();
        callbackMap.clear();
    }

    @Override
    public final void onStart(DownloadGroup group, DownloadExtra tag) {
        synchronized (this) {
            WeakReference<DownloadCallback> callbackRef = callbackMap.get(group);
            if(callbackRef != null) {
                DownloadCallback callback = callbackRef.get();
                if(callback != null) {
                    callback.onComDownloadStart(group, tag);            
                }
            }
            // A start also triggers a progress report, so the callback sees group totals as soon
            // as any item begins.
            notifyProgress(group, tag);
        }
    }

    @Override
    public final void onProgress(DownloadGroup group, DownloadExtra tag) {
        synchronized (this) {
            notifyProgress(group, tag);
        }
    }

    @Override
    public final void onComplete(DownloadGroup group, DownloadExtra tag) {
        synchronized (this) {
            boolean complete = true;
            
            List<DownloadItem> items = downloadItemsMap.get(group);
            // With no items recorded, for example after the group was cancelled, complete stays
            // true but the callback lookup below finds nothing.
            if(items != null && !items.isEmpty()) {
                // Only states 0 (not started) and 1 (downloading) hold completion back; failed
                // (2), cancelled (3) and finished (4) items all count as done.
                for (DownloadItem item : items) {
                    // 仍有下载中或未开始的下载项
                    if(item.mDownloadState == 1 || 
                            item.mDownloadState == 0) {
                        complete = false;
                        break;
                    }
                }
            }
            
            if(complete) {
                WeakReference<DownloadCallback> callbackRef = callbackMap.get(group);
                if(callbackRef != null) {
                    DownloadCallback callback = callbackRef.get();
                    if(callback != null) {
                        callback.onComDownloadComplete(group, tag);            
                    }
                }
                // Once complete, the group is forgotten, so later events for it are dropped.
                taskMap.remove(group);
                downloadItemsMap.remove(group);
                callbackMap.remove(group);
            }
        }
    }

    @Override
    public final void onError(DownloadGroup group, int errorCode, DownloadExtra tag) {
        synchronized (this) {
            WeakReference<DownloadCallback> callbackRef = callbackMap.get(group);
            if(callbackRef != null) {
                DownloadCallback callback = callbackRef.get();
                if(callback != null) {
                    callback.onComDownloadError(group, errorCode, tag);             
                }
            }
            // The first error ends the whole group: the callback hears it once, then every task is
            // cancelled and the entries removed, so errors from other items that follow find no
            // callback.
            cancelGroup(group);
        }
    }
    
    private void notifyProgress(DownloadGroup group, DownloadExtra tag) {
        long total = 0;
        long current = 0;
        long lastTotal = 0;
        List<DownloadItem> items = downloadItemsMap.get(group);
        if(items == null || items.isEmpty()) {
            return;
        }
        
        for (DownloadItem item : items) {
            // An item whose total equals its default size is treated as unknown and borrows the
            // previous item's total, unless nothing came before it. Example: item A totals 2000
            // bytes and item B is unknown with a default of 500; A adds 2000, B also adds 2000,
            // giving 4000.
            if((item.getTotalSize() != item.getDefaultSize()) || (lastTotal == 0)) {
                lastTotal = item.getTotalSize();
            }
            
            total += lastTotal;
            current += item.getLoadedSize(); 
            // Reset to this item's own total, so a following unknown item borrows only from its
            // direct neighbour.
            lastTotal = item.getTotalSize();
        }
        
        WeakReference<DownloadCallback> callbackRef = callbackMap.get(group);
        if(callbackRef != null) {
            DownloadCallback callback = callbackRef.get();
            if(callback != null) {
                callback.onComDownloadProgress(group, current, total, tag);             
            }
        }
    }
}
