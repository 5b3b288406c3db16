/*
 * Keeps weak references to activities in two lists: every activity pushed, in push order, and the
 * ones marked visible, with the latest marked last. Every method that reads or changes the lists
 * is synchronized on the single instance. Each removal also drops entries whose activity was
 * already collected. clearAll finishes the activities that are still alive and then empties both
 * lists.
 */
package com.cs.glive;

import android.app.Activity;

import com.cs.glive.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: every created one in a stack, the visible ones apart.
 */
public class AppManager {

    /**
     * Weak references let a tracked activity be collected; its cleared entry stays until a remove
     * pass or clearAll drops it.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final List<WeakReference<Activity>> visibleActivities = new ArrayList<>();

    private static class Holder {
        /**
         * Built on the first getInstance call; class initialization makes the creation
         * thread-safe.
         */
        private static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void popActivity(Activity activity) {
        remove(activities, activity);
        remove(visibleActivities, activity);
    }

    public synchronized void addVisibleActivity(Activity activity) {
        // Removing first keeps one entry per activity and moves a re-shown one to the end, the top
        // visible place.
        remove(visibleActivities, activity);
        visibleActivities.add(new WeakReference<>(activity));
    }

    public synchronized void removeVisibleActivity(Activity activity) {
        remove(visibleActivities, activity);
    }

    public synchronized Activity getTopActivity() {
        // Walks back from the newest push, skipping cleared references; null only when none is
        // alive.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public synchronized WeakReference<Activity> getTopVisibleRef() {
        // The returned reference may already be cleared, so callers must check get().
        return visibleActivities.isEmpty() ? null : visibleActivities.get(visibleActivities.size() - 1);
    }

    /**
     * Finishes every tracked activity.
     */
    public synchronized void clearAll() {
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        visibleActivities.clear();
    }

    public void finishAllActivities() {
        clearAll();
    }

    public void notifyLeave(String tag, int code) {
        LogUtils.logDebug(tag, "leave", code);
    }

    private static void remove(List<WeakReference<Activity>> list, Activity activity) {
        // Walks backwards so removing index i does not shift entries still to visit.
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity a = list.get(i).get();
            if (a == null || a == activity) {
                list.remove(i);
            }
        }
    }
}
