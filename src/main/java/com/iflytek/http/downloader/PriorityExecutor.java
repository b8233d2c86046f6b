/*
 * Executor backed by a ThreadPoolExecutor whose work queue is a priority queue. PriorityTask
 * instances are stamped with a global sequence number on submission, and the queue orders them by
 * priority ordinal and then by that number, giving first-in, first-out order within one priority.
 */
package com.iflytek.http.downloader;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 根据任务优先级执行的线程池；
 * 同优先级的 {@link PriorityTask} 按提交顺序执行
 *
 */
public final class PriorityExecutor implements Executor {

    
    /**
     * Static, so sequence numbers are unique across every executor instance.
     */
    private static final AtomicLong sSequence = new AtomicLong(0);
    private static final Comparator<Runnable> sAscComparator = new Comparator<Runnable>() {
        @Override
        public final int compare(Runnable lhs, Runnable rhs) {
            // Anything other than two PriorityTasks compares equal, so plain Runnables get no
            // defined order in the queue.
            if (lhs instanceof PriorityTask && rhs instanceof PriorityTask) {
                PriorityTask lpriority  = (PriorityTask) lhs;
                PriorityTask rpriority  = (PriorityTask) rhs;
                // A lower ordinal sorts first; equal priorities fall back to the smaller, earlier
                // sequence.
                int result = lpriority.mPriority.ordinal() - rpriority.mPriority.ordinal();
                return result == 0 ? (int) (lpriority.mSequence - rpriority.mSequence) : result;
            }
            return 0;
        }
    };
    
    
    private static final Comparator<Runnable> sDescComparator = new Comparator<Runnable>() {
        @Override
        public final int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PriorityTask && rhs instanceof PriorityTask) {
                PriorityTask lpriority  = (PriorityTask) lhs;
                PriorityTask rpriority  = (PriorityTask) rhs;
                int result = lpriority.mPriority.ordinal() - rpriority.mPriority.ordinal();
                // Same priority rule, but within one priority the later submission sorts first.
                return result == 0 ? (int) (rpriority.mSequence - lpriority.mSequence) : result;
            }
            return 0;
        }
    };
    
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable r) {
            // Names carry a counter starting at 1, shared by every pool that uses this factory.
            return new Thread(r, "xTID#" + threadNumber.getAndIncrement());
        }
    };
    
    public PriorityExecutor() {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
                256, sAscComparator);
        // 256 is only the queue's initial capacity; PriorityBlockingQueue grows without bound, and
        // a ThreadPoolExecutor adds threads past its three core threads only when the queue
        // refuses a task, so work runs on at most three threads.
        mExecutor = new ThreadPoolExecutor(3, 256, 1,
                TimeUnit.SECONDS, queue, sThreadFactory);
    }

    private final ThreadPoolExecutor mExecutor;

    @Override
    public final void execute(final Runnable command) {
        if (command instanceof PriorityTask) {
            PriorityTask task = (PriorityTask) command;
            // The sequence is set before queuing, because the comparator reads it as soon as the
            // task enters the queue.
            task.mSequence = sSequence.getAndIncrement();
        }
        mExecutor.execute(command);
    }
}
