/*
 * Forwards key/value reports to StatsClient and keeps per-file error counters in PrefsHelper
 * preferences. recordError classifies a message by the first entry of knownErrors that it
 * contains. It bumps that entry's counter along with a total count, the last-error time and the
 * current user id. Messages that match nothing count under "live_error_unknown" and are saved in
 * full.
 */
package com.cs.glive.utils.reporting;

import android.text.TextUtils;

import com.amazonaws.regions.Regions;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ErrorMonitor {
    private static final Regions region = Regions.AP_NORTHEAST_1;

    /**
     * Order matters: matching is by substring and stops at the first hit, so a message containing
     * two entries is counted only under the earlier one.
     */
    public static List<String> knownErrors = new ArrayList<>();

    static {
        knownErrors.add("Failed to removed records");
        knownErrors.add("Failed to close record file");
        knownErrors.add("Error deleting events");
        knownErrors.add("Error saving record");
        knownErrors.add("Failed to create fire store");
        knownErrors.add("Cannot find records file");
        knownErrors.add("IO Error");
        knownErrors.add("RecordRequests must specify a partition key, stream name, and data");
        knownErrors.add("ByteBuffer must be based on array for proper storage");
        knownErrors.add("Unable to convert KinesisRecord to JSON");
        knownErrors.add("Unable to resolve host \"firehose.us-west-2.amazonaws.com\"");//亚马逊服务不能连接
        knownErrors.add("Unable to resolve host \"cognito-identity.ap-northeast-1.amazonaws.com\"");
        knownErrors.add("Unable to execute HTTP request: failed to connect to firehose.us-west-2.amazonaws.com");//亚马逊服务不能连接
        knownErrors.add("timed out");//普通的网络超时，请求
        knownErrors.add("thread_timeout");//线程超时
        knownErrors.add("live_error_unknown");//其他的未知错误
    }

    public static void report(String key, String value) {
        StatsClient.getInstance().recordPair(key,value);
    }

    public static void flushReports() {
        StatsClient.getInstance().flush();
    }

    /**
     * Empty hooks; calling them has no effect.
     */
    public static void onEvent(String eventId, String value) {
    }

    public static void onInit() {
    }

    /**
     * The first argument names the preferences file, and errorMessage must be non-null because
     * contains() is called on it. For example, "Read timed out" matches "timed out", so that key's
     * count goes from n to n+1.
     */
    public static void recordError(String preference_kinesis_firehose, String errorMessage) {
        PrefsHelper prefsHelper = PrefsHelper.getInstance(preference_kinesis_firehose);
        int errorNum = prefsHelper.getIntWithDefault("monitor_error_num", 0);
        prefsHelper.putInt("monitor_error_num", errorNum + 1);
        prefsHelper.putLong("monitor_last_error_time", System.currentTimeMillis());
        if (!TextUtils.isEmpty(UserProfile.getInstance().getUserId())) {
            prefsHelper.putString("monitor_origin_id", UserProfile.getInstance().getUserId());
        }
        String errorKey = "live_error_unknown";
        for (String knownError : knownErrors) {
            if (errorMessage.contains(knownError)) {
                errorKey = knownError;
                break;
            }
        }
        prefsHelper.putInt(errorKey, prefsHelper.getIntWithDefault(errorKey, 0)+1);
        // Only the latest unknown message survives, because each one overwrites
        // monitor_unknown_error.
        if ("live_error_unknown".equals(errorKey)) {
            prefsHelper.putString("monitor_unknown_error", errorMessage);
        }

    }

    public static class ErrorInfo{
        public String message;
        public String detail;
    }
}
