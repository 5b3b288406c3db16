package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Stand-in: firebase-common's event subscriber (not served).
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
