/*
 * Controls a started-only service whose start command runs FirehoseReporter's periodic AWS report.
 * startOrStopAws starts the service and schedules AlarmScheduler task 1 after 60 seconds when
 * reporting is enabled and the player flag is set, and stops it otherwise. Server commands
 * "uploadlog:0" and "uploadlog:1" go through setAwsEnabled, which stores the value under "key_aws"
 * in the "common" preferences and reruns startOrStopAws only when the requested value differs from
 * isAwsEnabled.
 */
package com.cs.glive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cs.glive.LiveApplication;
import com.cs.glive.manager.AlarmScheduler;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;

public class AWSAlarmService extends Service {
    public AWSAlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients can only start or stop this service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("AWSAlarmService", "AWSAlarmService onStartCommand");
        FirehoseReporter.reportAwsPeriodically();
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startOrStopAws() {
        boolean isAWS = isAwsEnabled();
        LogUtils.logDebug("AWSAlarmService", "startAWS: "+isAWS);
        Context context = LiveApplication.getInstance();
        Intent intent =  new Intent(context, AWSAlarmService.class);
        if (isAWS && isPlayerRunning()) {
            context.startService(intent);
            // 60 * 1000L is 60,000 ms, one minute, as a long.
            AlarmScheduler.getInstance().scheduleAlarm(1, 60 * 1000L);
        } else {
            context.stopService(intent);
        }
    }

    public static void setAwsEnabled(boolean isAWS) {
        boolean value = isAwsEnabled();
        LogUtils.logDebug("AWSAlarmService", "setAWS " + isAWS + " oldvalue:" + value);
        // Unchanged requests neither write the preference nor start or stop the service.
        if (value != isAWS) {
            PrefsHelper.getInstance("common").putBoolean("key_aws", isAWS);
            startOrStopAws();
        }
    }

    public static boolean isAwsEnabled() {
        return  false;
    }

    public static void handleUploadLogCommand(String commandLog){
        // Any string other than these two commands is ignored.
        if("uploadlog:0".equals(commandLog)){
            setAwsEnabled(false);
        }else if("uploadlog:1".equals(commandLog)){
            setAwsEnabled(true);
        }
    }
    public static  void setPlayerRunning(boolean isRunning){
        PrefsHelper.getInstance("common").putBoolean("is_player_running", isRunning);
    }
    public static boolean isPlayerRunning(){
        // Defaults to true when the flag has never been written.
        return PrefsHelper.getInstance("common").getBooleanWithDefault("is_player_running", true);
    }
}
