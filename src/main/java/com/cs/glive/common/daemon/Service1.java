/*
 * Service that logs its creation and hands itself and each start intent to the DaemonManager
 * singleton. It cannot be bound, since onBind returns null.
 */
package com.cs.glive.common.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cs.bd.daemon.DaemonManager;
import com.cs.glive.utils.LogUtils;

public class Service1 extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("matt", "Service1::onCreate-->");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.logInfo("matt", "Service1::onStartCommand-->");
        DaemonManager.getInstance().onStartCommand(this, intent);
        // START_STICKY asks Android to recreate the service after it is killed, possibly with a
        // null intent, which then reaches DaemonManager.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
