package com.google.firebase.events;

/**
 * Stand-in: firebase-common's event publisher (not served).
 */
public interface Publisher {
    void publish(Event<?> event);
}
