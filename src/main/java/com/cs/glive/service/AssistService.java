/*
 * Provides an empty bindable service whose binder hands back the service instance, so a bound
 * client can call Service methods such as startForeground on it directly.
 */
package com.cs.glive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AssistService extends Service {
    public AssistService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AssistBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class AssistBinder extends Binder {
        public AssistService getService() {
            return AssistService.this;
        }
    }
}
