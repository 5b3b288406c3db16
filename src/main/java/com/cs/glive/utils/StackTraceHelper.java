package com.cs.glive.utils;

/**
 * Builds a text trace of the current thread's call stack, one tab-indented "at" line per frame,
 * for logging.
 */
public class StackTraceHelper {
    public static String formatStackTrace(int callerCount) {
        try {
            StringBuilder result = new StringBuilder();
            StackTraceElement[] elements = Thread.currentThread()
                    .getStackTrace();
            // The first three stack elements are skipped. Example: callerCount 2 prints elements 3
            // and 4, or fewer when the stack is shorter.
            int n = Math.min(callerCount + 3, elements.length);
            for (int i = 3; i < n; i++) {
                result.append("\tat ").append(elements[i].toString())
                        .append("\n");
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
