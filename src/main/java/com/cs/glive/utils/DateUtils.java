/*
 * Calendar-based checks and arithmetic on epoch milliseconds and Dates, all in the default time
 * zone and locale.
 */
package com.cs.glive.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic and time spans.
 */
public class DateUtils {

    public static final long SECOND_IN_MILLIS = 1000L;
    /**
     * 60000 ms.
     */
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;

    // Two chat messages this close share one time label.
    private static final long CLOSE_IN_TIME_MILLIS = 5 * MINUTE_IN_MILLIS;

    /**
     * The same day of the year in the same year, judged in the default time zone, so the answer
     * can change with that zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isCloseInTime(long time1, long time2) {
        // Strictly less than five minutes apart, in either order: 299999 ms apart is close and
        // 300000 ms is not.
        return Math.abs(time1 - time2) < CLOSE_IN_TIME_MILLIS;
    }

    /**
     * The days of a month, the month counted from 1.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the current time, so no field from "now" carries into the month set below.
        calendar.clear();
        // Calendar months start at 0, hence month - 1; month 2 of a leap year then gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add() carries across months and years, and negative days go back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }
}
