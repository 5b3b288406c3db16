/*
 * Tests for an exact, case-sensitive match with GIFT; null or "gift" returns false.
 */
package com.cs.glive.common.constant;

public class GiftConstants {

    public static class GiftTypeCheck {

        public static boolean isGift(String giftType) {
            return "GIFT".equals(giftType);
        }
    }
}
