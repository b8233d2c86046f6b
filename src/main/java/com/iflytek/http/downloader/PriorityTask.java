/*
 * Runnable wrapper that carries a priority and a submission sequence for PriorityExecutor's
 * ordering and simply runs the wrapped task.
 */
package com.iflytek.http.downloader;

/**
 * 优先级任务
 *
 */
final class PriorityTask  implements Runnable{
    private Runnable mRunnable;
    long mSequence;
    /**
     * Must be set before submission, since the executor's comparator reads its ordinal.
     */
    public Priority mPriority;

    PriorityTask(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public final void run() {
        mRunnable.run();
    }
}
