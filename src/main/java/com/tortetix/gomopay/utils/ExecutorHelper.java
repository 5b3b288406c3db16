/*
 * Enum singleton that owns one shared thread pool; execute hands each task to it.
 */
package com.tortetix.gomopay.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum  ExecutorHelper {
    INSTANCE;

    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> workQueue;

    ExecutorHelper() {
        workQueue = new LinkedBlockingQueue<>();
        // With an unbounded queue the pool keeps three threads; extra tasks wait in the queue
        // instead of raising the thread count toward five.
        executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, workQueue);
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
