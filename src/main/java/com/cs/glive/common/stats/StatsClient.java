/*
 * Sends analytics events to a stats service found by action and package, and queues them while no
 * binder is connected. Each record method serialises or wraps its event and sends it directly when
 * service is set. On a RemoteException it falls back to EventTracker or ErrorMonitor instead.
 * While unbound, it queues the event and asks to bind again. onServiceConnected drains the start,
 * end and pair queues in that order and then calls flush. Each queue is locked on its own list
 * object, and the single instance is created lazily through a holder class.
 */
package com.cs.glive.common.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.reporting.ErrorMonitor;

import java.util.ArrayList;
import java.util.List;

public class StatsClient {

    // Events are queued while the service is not bound and sent once it connects
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // service is set before the queues are drained, because every flush method calls
            // through it.
            StatsClient.this.service = StatsService.StatsServiceStub.asInterface(service);
            flushStarts();
            flushEnds();
            flushPairs();
            flush();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, the next record is queued and a new bind is requested.
            StatsClient.this.service = null;
        }
    };

    /**
     * Field initialisers run before the constructor body, so context and connection exist when
     * bindStatsService is called.
     */
    private Context context = LiveApplication.getInstance();
    private StatsService service;
    private List<String> pendingStarts = new ArrayList<>();
    private List<String> pendingEnds = new ArrayList<>();
    private List<ErrorMonitor.ErrorInfo> pendingPairs = new ArrayList<>();

    public static StatsClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StatsClient() {
        // Binding is asynchronous. Events recorded before onServiceConnected are queued.
        bindStatsService();
    }

    private void bindStatsService() {
        Intent intent = new Intent();
        intent.setAction("com.cs.glive.action.STATISTICS");
        intent.setPackage("com.cs.glive");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void recordStart(EventTracker.AnalyticsEvent event) {
        String start = EventTracker.getInstance().serializeStart(event).toString();
        if (service == null) {
            queueStart(start);
            // Every record made while unbound calls bindStatsService again.
            bindStatsService();
        } else {
            try {
                service.submitEvent(start);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed send is saved through EventTracker, not put back in the queue.
                EventTracker.getInstance().saveStart(start);
            }
        }
    }

    private void queueStart(String start) {
        synchronized (pendingStarts) {
            pendingStarts.add(start);
        }
    }

    private void flushStarts() {
        synchronized (pendingStarts) {
            // Each queued entry is tried once, and a failure is saved locally. The list is then
            // cleared, so no entry is retried from the queue.
            for (String start : pendingStarts) {
                try {
                    service.submitEvent(start);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    EventTracker.getInstance().saveStart(start);
                }
            }
            pendingStarts.clear();
        }
    }

    public void recordEnd(EventTracker.AnalyticsEvent event) {
        String end = EventTracker.getInstance().serializeEnd(event).toString();
        if (service == null) {
            queueEnd(end);
            bindStatsService();
        } else {
            try {
                service.recordEvent(end);
            } catch (RemoteException e) {
                e.printStackTrace();
                EventTracker.getInstance().saveEnd(end);
            }
        }
    }

    private void queueEnd(String end) {
        synchronized (pendingEnds) {
            pendingEnds.add(end);
        }
    }

    private void flushEnds() {
        synchronized (pendingEnds) {
            for (String end : pendingEnds) {
                try {
                    service.recordEvent(end);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    EventTracker.getInstance().saveEnd(end);
                }
            }
            pendingEnds.clear();
        }
    }

    public void recordPair(String eventId, String tag) {
        ErrorMonitor.ErrorInfo info = new ErrorMonitor.ErrorInfo();
        // ErrorInfo only carries the pair here: message holds the event id and detail holds the
        // tag.
        info.message = eventId;
        info.detail = tag;
        if (service == null) {
            queuePair(info);
            bindStatsService();
        } else {
            try {
                service.reportEvent(eventId, tag);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed pair is reported directly through ErrorMonitor.
                ErrorMonitor.onEvent(eventId, tag);
            }
        }
    }

    private void queuePair(ErrorMonitor.ErrorInfo info) {
        synchronized (pendingPairs) {
            pendingPairs.add(info);
        }
    }

    private void flushPairs() {
        synchronized (pendingPairs) {
            for (ErrorMonitor.ErrorInfo info : pendingPairs) {
                try {
                    service.reportEvent(info.message, info.detail);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ErrorMonitor.onEvent(info.message, info.detail);
                }
            }
            pendingPairs.clear();
        }
    }

    public void flush() {
        try {
            // Any exception is caught here. That includes the NullPointerException thrown while
            // service is null, in which case ErrorMonitor.onInit runs instead.
            service.submitRecords();
        } catch (Exception ex) {
            ErrorMonitor.onInit();
        }
    }

    private static class InstanceHolder {
        /**
         * The JVM initialises INSTANCE once, on the first getInstance call, which also starts the
         * first bind.
         */
        private static final StatsClient INSTANCE = new StatsClient();
    }

}
