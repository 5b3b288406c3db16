package com.tortetix.health.plugin.util;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Rounding of the measured times and rates: two decimals unless said otherwise.
 */
public class NumberUtils {

    public static float round(float value) {
        return round(value, 2);
    }

    public static float round(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String format(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
