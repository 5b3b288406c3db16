/*
 * Writes a pay SDK debug message through ServicesLog under the tag GomoPay.
 */
package com.tortetix.gomopay.logging;

import com.tortetix.http.ServicesLog;

public class Logger {
    public static void log(String message) {
        ServicesLog.d("GomoPay", message);
    }
}
