package com.google.firebase.events;

/**
 * Stand-in: firebase-common's event handler (not served).
 */
public interface EventHandler<T> {
    void handle(Event<T> event);
}
