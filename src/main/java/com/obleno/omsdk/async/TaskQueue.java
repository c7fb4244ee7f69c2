/*
 * Serializes ContextTasks: enqueued tasks wait in a deque and run one at a time on a one-thread
 * executor. Each task finishes by calling onTaskComplete, which starts the next task, so this
 * chain is what keeps the queue moving.
 */
package com.obleno.omsdk.async;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single worker thread.
public final class TaskQueue implements TaskListener {

    /**
     * Holds tasks waiting to run, and current is not part of it.
     */
    public final ArrayDeque queue = new ArrayDeque();
    public final ThreadPoolExecutor executor;

    /**
     * Non-null while a task is running, and enqueue uses this to decide whether to start a task at
     * once.
     */
    public ContextTask current = null;

    public TaskQueue() {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // One core and one maximum thread with an unbounded work queue, so at most one task runs
        // on it at a time.
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, workQueue);
    }

    @Override
    public final void onTaskComplete(ContextTask task) {
        // poll returns null when nothing is waiting, which leaves the queue idle until the next
        // enqueue.
        current = null;
        current = (ContextTask) queue.poll();
        if (current != null) {
            current.runOn(executor);
        }

    }

    public final void enqueue(ContextTask contextTask) {
        contextTask.setListener(this);
        queue.add(contextTask);
        // A task is started right away only when none is running, and otherwise it waits for
        // onTaskComplete.
        if (current == null) {
            current = (ContextTask) queue.poll();
            if (current != null) {
                current.runOn(executor);
            }
        }

    }
}
