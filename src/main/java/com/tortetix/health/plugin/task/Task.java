package com.tortetix.health.plugin.task;

/**
 * One probe the TaskExecutor runs: a ping, a look at the network settings...
 */
public interface Task<T> {
    T run() throws Exception;
}
