/*
 * One shared executor on a cached thread pool: each task runs on a pooled thread. Any exception it
 * throws is caught into a Response2, and the callback, if given, gets the outcome on that same
 * thread.
 */
package com.tortetix.health.plugin.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the health probes on threads of its own and hands each result to its callback.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public <T> void execute(final Task<T> task, final ResponseCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response2<T> response;
                try {
                    response = new Response2<>(task.run(), null);
                } catch (Exception e) {
                    response = new Response2<>(null, e);
                }
                // With a null callback the task still runs, but its outcome is dropped.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }
}
