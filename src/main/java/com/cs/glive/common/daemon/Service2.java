/*
 * Bound service whose binder, a StatsService.StatsServiceStub, lets clients submit and record
 * events through the EventTracker singleton and report or flush error records through
 * ErrorMonitor. submitEvent and recordEvent run synchronously in the thread that dispatches the
 * call. reportEvent and submitRecords post their work to LiveApplication's worker and return at
 * once. Starting the service only logs and returns START_STICKY; all work arrives through the
 * binder returned by onBind.
 */
package com.cs.glive.common.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsService;
import com.cs.glive.common.task.TaskRunnable;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.reporting.ErrorMonitor;

public class Service2 extends Service {

    private final StatsService.StatsServiceStub binder = new StatsService.StatsServiceStub() {

        @Override
        public void submitEvent(String event) throws RemoteException {
            EventTracker.getInstance().submitEvent(event);
        }

        @Override
        public void recordEvent(String event) throws RemoteException {
            EventTracker.getInstance().recordEvent(event);
        }

        // category and detail are final so the posted Runnable can capture them; the caller
        // returns before ErrorMonitor receives the event.
        @Override
        public void reportEvent(final String category, final String detail) throws RemoteException {
            LiveApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    ErrorMonitor.onEvent(category, detail);
                }
            });
        }

        @Override
        public void submitRecords() throws RemoteException {
            // Wraps ErrorMonitor.onInit in a named TaskRunnable; if TaskRunnable calls onTimeout,
            // the records directory is deleted and a thread-timeout error is recorded instead.
            LiveApplication.postToWorker(new TaskRunnable("submitRecords", 10, 5 * 60 * 1000, new Runnable() {
                @Override
                public void run() {
                    ErrorMonitor.onInit();
                }
            }) {
                @Override
                public void onTimeout() {
                    FileUtils2.deleteDirectory(AppConstants.PathConstants.RECORDS_PATH);

                    ErrorMonitor.recordError("file_monitor_submit", "thread_timeout");
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("matt", "Service2::onCreate-->");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logInfo("matt", "Service2::onStartCommand-->");
        return START_STICKY;
    }

}
