/*
 * Collects stateless text helpers: input checks by regular expression, digit extraction, country
 * lookups in string-array resources, formatting of durations and large counts, HTML parsing across
 * API levels, and building a string of spaces to a pixel width.
 */
package com.cs.glive.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.cs.glive.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
    /**
     * 验证邮箱地址是否正确
     */
    public static boolean isEmail(String email) {
        // Any exception, such as a null address reaching the matcher, gives false rather than
        // propagating.
        boolean flag = false;
        try {
            Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher m = p.matcher(email);
            flag = m.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
    
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // The pattern allows zero digits, so an empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str)
                .matches();
    }
    
    public static String stripNonDigits(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(string);
        string = m.replaceAll("")
                .trim();
        return string;
    }
    
    /**
     * Parses the digits of the string as an int, or returns 0 if it has none.
     */
    public static int parseIntOrZero(String string) {
        // Example: "a12b3" is stripped to "123" and parses to 123; a digit run beyond the int
        // range makes Integer.valueOf throw NumberFormatException.
        string = stripNonDigits(string);
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        return Integer.valueOf(string);
    }
    
    public static boolean isPasswordLength(String password) {
        // Bounds are inclusive, so 6 and 16 characters both pass; a null password throws.
        return password.length() >= 6 && password.length() <= 16;
    }
    
    public static String getCountryCode(Activity activity) {
        String code = "";
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        // The SIM's country is preferred; an empty value falls back to the default locale's
        // country, both upper-cased for comparison.
        String country = manager.getSimCountryIso()
                .toUpperCase();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault()
                    .getCountry()
                    .toUpperCase();
        }
        String[] rl = activity.getResources()
                .getStringArray(R.array.CountryCodes);
        for (String g : rl) {
            // Each array entry is "code,country"; the second field is compared and the first
            // returned, and an empty string is returned when none match.
            String[] gg = g.split(",");
            if (gg[1].trim()
                    .equals(country.trim())) {
                code = gg[0];
                break;
            }
        }
        return code;
    }
    
    public static String getCountryName(Context context, String countryCode) {
        String[] rl = context.getResources()
                .getStringArray(R.array.countryList_en);
        for (String g : rl) {
            // Entries are split on an asterisk into code and name; an unknown code gets the
            // localized unknown label.
            String[] gg = g.split("\\*");
            String code = gg[0];
            String name = gg[1];
            if (code.equals(countryCode)) {
                return name;
            }
        }
        return context.getString(R.string.live_unknown);
    }
    
    public static String formatDurationMinSec(long durationMs) {
        // Milliseconds are truncated to whole seconds. Example: 125000 ms is 125 s, giving
        // "02:05"; minutes are not capped, so 6000 s gives "100:00".
        int cur = (int) (durationMs / 1000);
        int min = 0, sec = cur;
        if (cur >= 60) {
            min = cur / 60;
            sec = cur % 60;
        }
        StringBuilder time = new StringBuilder();
        if (min < 10) {
            time.append(0);
        }
        time.append(min);
        time.append(":");
        if (sec < 10) {
            time.append(0);
        }
        time.append(sec);
        return time.toString();
    }
    
    public static String formatDurationHms(long durationMs) {
        int cur = (int) (durationMs / 1000);
        int min = 0, sec = cur, hour = 0;
        // Example: 3725000 ms is 3725 s, so 62 minutes and 5 seconds, then 1 hour and 2 minutes,
        // giving "01:02:05".
        if (cur >= 60) {
            min = cur / 60;
            sec = cur % 60;
        }
        if (min >= 60) {
            hour = min / 60;
            min = min % 60;
        }
        StringBuilder time = new StringBuilder();
        if (hour < 10) {
            time.append(0);
        }
        time.append(hour);
        time.append(":");
        if (min < 10) {
            time.append(0);
        }
        time.append(min);
        time.append(":");
        if (sec < 10) {
            time.append(0);
        }
        time.append(sec);
        return time.toString();
    }
    
    public static String formatCount(long number) {
        // The thresholds are strict, so 10000 prints as "10000" and 1000000 falls into the K
        // branch as "1000K". Example: 1234567 gives 1.234567, formatted "1.23M"; 15000 gives
        // "15.0K".
        if (number > 1000000000) {
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format((float) number / 1000000000) + "B";
        } else if (number > 1000000) {
            DecimalFormat df = null;
            float result = (float) number / 1000000;
            if (result >= 100) {
                return (int) result + "M";
            } else if (result >= 10) {
                df = new DecimalFormat("0.0");
                return df.format(result) + "M";
            } else {
                df = new DecimalFormat("0.00");
                return df.format(result) + "M";
            }
        } else if (number > 10000) {
            DecimalFormat df = null;
            float result = (float) number / 1000;
            if (result >= 100) {
                return (int) result + "K";
            } else {
                df = new DecimalFormat("0.0");
                return df.format(result) + "K";
            }
        } else {
            return "" + number;
        }
    }
    
    public static String trimTrailingSpaces(String content) {
        while (content.endsWith(" ")) {
            content = content.substring(0, content.length() - 1);
        }
        while (content.endsWith("　")) {
            content = content.substring(0, content.length() - 1);
        }
        return content;
    }
    
    public static boolean hasIllegalChar(String text) {
        // Matches any one of < > ? / \ ' = anywhere in the text.
        String regExp = "[<>?/\\\\'=]";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(text);
        return m.find();
    }
    
    public static Spanned fromHtmlCompat(String source) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
    
    //返回特定宽度的空格
    public static String buildSpaces(int textSize, int destWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        StringBuilder sb = new StringBuilder();
        float spaceWidth = paint.measureText(" ");
        // The loop runs while i is below the float quotient, so the count rounds up. Example: a
        // 100-pixel target with 30-pixel spaces gives 3.33, so 4 spaces.
        float spaceNum = destWidth / spaceWidth;
        for (int i = 0; i < spaceNum; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }
}
