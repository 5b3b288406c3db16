/*
 * Schedules one-shot broadcast alarms keyed by an integer request id, and maps each id to its work
 * when the alarm comes back through handleAlarm. Every alarm carries the same action with the id
 * as an extra. The id is also the PendingIntent request code, so scheduling an id again replaces
 * its pending alarm rather than adding a second one. Id 999 re-arms itself each time it runs, and
 * id 2 is re-armed by TipsManager.reCheckAvatar.
 */
package com.cs.glive.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cs.glive.LiveApplication;
import com.cs.glive.common.abtest.AbTestManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.service.AWSAlarmService;
import com.cs.glive.utils.FirehoseReporter;

/**
 * Description: 定时任务调度器
 */

public class AlarmScheduler {

    private Context appContext;
    private AlarmManager alarmManager;

    private AlarmScheduler() {
        appContext = LiveApplication.getInstance().getApplicationContext();
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static AlarmScheduler instance;

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    public void scheduleAlarm(int requestId, long delay) {
        // Type 0 is AlarmManager.RTC_WAKEUP, so the delay is added to wall-clock time. For
        // example, a delay of 28800000 fires 8 hours after System.currentTimeMillis().
        scheduleAlarmWithId(0, requestId, delay);
    }

    public synchronized void scheduleAlarmWithId(int alarmType, int requestId, long delay) {
        // A negative delay is dropped without any message; a delay of zero fires as soon as
        // possible.
        if (delay < 0) {
            return;
        }
        try {
            Intent intent = new Intent("com.cs.glive.action.ALARM_TASK");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("requestId", requestId);
            // FLAG_UPDATE_CURRENT with the id as request code reuses one PendingIntent per id and
            // refreshes its requestId extra.
            PendingIntent pi = PendingIntent.getBroadcast(appContext, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long triggerTime;
            // Elapsed-realtime types count from boot and need SystemClock, while RTC types need
            // wall-clock time, so the base must match alarmType or the alarm fires at the wrong
            // moment.
            if (alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                triggerTime = SystemClock.elapsedRealtime() + delay;
            } else {
                triggerTime = System.currentTimeMillis() + delay;
            }
            // From KitKat on, set() may be batched and delayed, so setExact is used to keep the
            // requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(alarmType, triggerTime, pi);
            } else {
                alarmManager.set(alarmType, triggerTime, pi);
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller is not told that no alarm was set.
            e.printStackTrace();
        }
    }

    public void scheduleDailyTask() {
        // request id 999 is the daily task
        scheduleAlarm(999, 0);
    }

    public void handleAlarm(int requestId, Intent intent) {
        // Ids not listed here do nothing, and the intent argument is not read.
        switch (requestId) {
            case 1:
                AWSAlarmService.startOrStopAws();
                break;
            case 2:
                TipsManager.getInstance().reCheckAvatar();
                break;
            case 3:
                AbTestManager.getInstance().checkAllConfigs(false);
                break;
            case 999:
                EventTracker.getInstance().onDailyAlarm();
                FirehoseReporter.reportAwsPeriodically();
                FirehoseReporter.reportFileMonitor();
                // runs again after 8 hours
                scheduleAlarm(999, 28800000L);
                break;
        }
    }
}
