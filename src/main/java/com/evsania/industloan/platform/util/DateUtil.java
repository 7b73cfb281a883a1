package com.evsania.industloan.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns, in the device's time zone.
 */
public class DateUtil {

    public static String formatNow(String pattern) {
        return formatTime(pattern, System.currentTimeMillis());
    }

    public static String formatTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long parseTimeMillis(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Re-formats a date given in pattern as "yyyy-MM-dd"; text that doesn't match comes back as is.
     */
    public static String formatDashDate(String text, String pattern) {
        return reformat(text, pattern, "yyyy-MM-dd");
    }

    /**
     * Re-formats a date given in pattern as "yyyy年MM月dd日"; text that doesn't match comes back as is.
     */
    public static String formatChineseDate(String text, String pattern) {
        return reformat(text, pattern, "yyyy年MM月dd日");
    }

    private static String reformat(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(text));
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }
}
