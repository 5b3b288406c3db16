package com.tortetix.health.plugin.task;

/**
 * Hears a task's response, on the executor's thread.
 */
public interface ResponseCallback<T> {
    void onResponse(Response2<T> response);
}
