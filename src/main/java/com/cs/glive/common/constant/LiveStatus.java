/*
 * Classifies status strings by exact, case-sensitive equality with ONGOING or FROZEN. Null never
 * matches, so all three checks return false for it.
 */
package com.cs.glive.common.constant;

public class LiveStatus {

    public static class StatusCheck {

        public static boolean isOngoing(String status) {
            return "ONGOING".equals(status);
        }

        public static boolean isFrozen(String status) {
            return "FROZEN".equals(status);
        }

        public static boolean isOngoingOrFrozen(String status) {
            return isOngoing(status) || isFrozen(status);
        }
    }
}
