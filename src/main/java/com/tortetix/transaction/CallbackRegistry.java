/*
 * Holds one DetailCallback and one TimedCallback in static fields shared by the whole process. The
 * singleton instance carries no state of its own, because every accessor is static.
 */
package com.tortetix.transaction;

import com.tortetix.transaction.callback.DetailCallback;
import com.tortetix.transaction.callback.TimedCallback;

public class CallbackRegistry {
    private static CallbackRegistry instance;
    private static DetailCallback resultCallback;
    private static TimedCallback timedCallback;

    public static synchronized CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public static DetailCallback getResultCallback() {
        return resultCallback;
    }

    public static void setResultCallback(DetailCallback rc) {
        resultCallback = rc;
    }

    public static TimedCallback getTimedCallback() {
        return timedCallback;
    }

    /**
     * Setting replaces any earlier callback.
     */
    public static void setTimedCallback(TimedCallback tc) {
        timedCallback = tc;
    }
}
