package com.cs.glive.utils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates, times and durations as the screens show them.
 */
public class TimeFormatUtils {

    public static String formatTimestamp(long millis, String pattern) {
        return formatDateWithPattern(new Date(millis), pattern);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return formatDateWithPattern(date, "yyyy-MM-dd");
    }

    public static String formatTime(Date date) {
        return formatDateWithPattern(date, "HH:mm");
    }

    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    public static String getCurrentDateTime() {
        return formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The time of a text in pattern, in milliseconds; 0 when it does not parse.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds as HH:mm:ss, or mm:ss under an hour.
     */
    public static String formatSeconds(long seconds) {
        return CommonUtils.formatTimeSpan(seconds, false);
    }

    /**
     * Seconds as "Nd HH:mm:ss", without the days under one day.
     */
    public static String formatDurationWithDays(int seconds) {
        int days = seconds / 86400;
        String time = CommonUtils.formatDurationWithHours(seconds % 86400);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * A chat time (seconds): the time today, else the date.
     */
    public static String formatChatTime(long seconds) {
        Date date = new Date(seconds * 1000);
        return isSameDay(date, 0) ? formatTime(date) : formatDateWithPattern(date, "MM-dd");
    }

    /**
     * As formatChatTime, with yesterday named.
     */
    public static String formatChatTimeWithYesterday(long seconds) {
        Date date = new Date(seconds * 1000);
        if (isSameDay(date, -1)) {
            return LiveApplication.getInstance().getString(R.string.yesterday) + " " + formatTime(date);
        }
        return formatChatTime(seconds);
    }

    private static boolean isSameDay(Date date, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
