package com.cs.glive.common.stats;

/**
 * User facts the statistics keep beside the events.
 */
public class StatsReporter {

    /**
     * Records, at log-in, whether the user is new ("true" or "false").
     */
    public static void trackNewUser(String userId, String isNewUser) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("new_user")
                .setObject(userId).setValue(isNewUser));
    }
}
