/*
 * Wraps SimpleDateFormat in the default locale to format and parse times, and uses Calendar to
 * count the days in a month.
 */
package com.ixreno.konshine.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间格式化与解析
 */
public class TimeUtil {

    public static String getTimeString(long time, String pattern) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** 当前时间 */
    public static String getCurrentTimeString(String pattern) {
        return getTimeString(System.currentTimeMillis(), pattern);
    }

    /** 解析为毫秒；无法解析时为 0 */
    public static long getTimeLong(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 某年某月（1-12）的天数 */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and other fields, so only the date set below
        // affects the result.
        calendar.clear();
        // Calendar months start at 0, hence month - 1; for example, year 2024 with month 2 means
        // February and gives 29 days.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
