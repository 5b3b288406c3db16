/*
 * Runs a task at a chosen thread priority and restores the thread's earlier priority once the task
 * ends, even when it throws. Before the task starts, run() posts a timeout callback to one shared
 * watchdog thread. When the task finishes first, that callback is removed. When it does not,
 * onTimeout() runs on the watchdog thread while the task goes on.
 */
package com.cs.glive.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.cs.glive.utils.LogUtils;

/**
 * A named task run at a thread priority, with a time limit: when the task has not ended within
 * timeoutMillis, onTimeout() is called (the task itself is not stopped).
 */
public class TaskRunnable implements Runnable {

    /**
     * Created on first use by getWatchdog() and shared by every TaskRunnable, so all timeouts run
     * on one thread, one after another.
     */
    private static Handler watchdog;

    private final String name;
    private final int priority;
    private final long timeoutMillis;
    private final Runnable task;

    public TaskRunnable(String name, int priority, long timeoutMillis, Runnable task) {
        this.name = name;
        this.priority = priority;
        this.timeoutMillis = timeoutMillis;
        this.task = task;
    }

    /**
     * Synchronized so that two tasks starting at once cannot each start a HandlerThread; the
     * thread is never quit.
     */
    private static synchronized Handler getWatchdog() {
        if (watchdog == null) {
            HandlerThread thread = new HandlerThread("task-watchdog");
            thread.start();
            watchdog = new Handler(thread.getLooper());
        }
        return watchdog;
    }

    @Override
    public void run() {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                LogUtils.logWarn("TaskRunnable", name, "timed out");
                onTimeout();
            }
        };
        // Process.setThreadPriority(int) changes the calling thread, which in a pool is reused, so
        // the old value is kept to put back.
        int oldPriority = Process.getThreadPriority(Process.myTid());
        Process.setThreadPriority(priority);
        getWatchdog().postDelayed(timeout, timeoutMillis);
        try {
            task.run();
        } finally {
            // Removing in finally means a task that ends or throws before timeoutMillis never
            // reaches onTimeout.
            getWatchdog().removeCallbacks(timeout);
            Process.setThreadPriority(oldPriority);
        }
    }

    /**
     * Empty by default; subclasses override it, keeping in mind that it runs on the watchdog
     * thread and not the task's thread.
     */
    public void onTimeout() {
    }
}
