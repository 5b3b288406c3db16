package com.tortetix.health.plugin.task;

/**
 * What a task gave: its data, or null with the error it ended in.
 */
public class Response2<T> {

    private final T data;
    private final Exception error;

    public Response2(T data, Exception error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
