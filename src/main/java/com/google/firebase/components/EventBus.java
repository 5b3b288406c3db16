/*
 * Routes events to handlers registered per event class, each handler running on its own executor.
 * Publishes are held in a queue until drainQueue runs once; it swaps the queue out under the lock
 * and republishes each held event, after which publish dispatches straight away. Subscriptions are
 * kept in a per-type concurrent map, so publish can iterate it outside the lock.
 */
package com.google.firebase.components;

import static com.google.android.gms.common.internal.Preconditions.checkNotNull;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {

  /**
   * Keyed by the exact event type; publish looks up event.getType() with no walk over supertypes.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =
      new HashMap<>();
  /**
   * Non-null means delivery is still deferred; drainQueue sets it to null and nothing sets it
   * back.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor executor;

  EventBus(Executor executor) {
    this.executor = executor;
  }

  @Override
  public void publish(Event<?> event) {
    checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // The returned set is the live entry set of a ConcurrentHashMap, so iterating it while another
    // thread subscribes does not throw.
    Set<Entry<EventHandler<Object>, Executor>> listeners = getListeners(event);
    for (final Entry<EventHandler<Object>, Executor> entry : listeners) {
      entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
    }
  }

  private synchronized Set<Entry<EventHandler<Object>, Executor>> getListeners(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = subscribers.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> listener) {
    checkNotNull(type);
    checkNotNull(listener);
    checkNotNull(executor);
    if (!subscribers.containsKey(type)) {
      subscribers.put(type, new ConcurrentHashMap<>());
    }

    // A listener registered again for the same type keeps one entry, with its executor replaced.
    subscribers.get(type).put((EventHandler<Object>) listener, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> listener) {
    // Uses the executor given to the constructor.
    subscribe(type, executor, listener);
  }

  final void drainQueue() {
    Queue<Event<?>> res = null;
    synchronized (this) {
      if (pendingEvents != null) {
        res = pendingEvents;
        pendingEvents = null;
      }
    }
    if (res != null) {
      for (Event<?> event : res) {
        // pendingEvents is already null here, so each event is dispatched at once rather than
        // queued again.
        publish(event);
      }
    }
  }
}
