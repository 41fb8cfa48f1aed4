/*
 * Reads parts of the current date from a fresh Calendar on each call and pads them to two digits.
 * It also computes month lengths and weekday names for a given date.
 */
package com.elnorio.mengmutong.util;

import java.util.Calendar;

/** Current date parts as zero-padded strings, as the time wheels list them ("2019", "01", "09"). */
public class DateUtils {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String part(int field, int add) {
        int v = Calendar.getInstance().get(field) + add;
        // Only values under 10 get a leading zero: January is MONTH 0, plus 1 gives "01", while
        // hour 14 stays "14".
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    public static String getYear() {
        return part(Calendar.YEAR, 0);
    }

    public static String getMonth() {
        return part(Calendar.MONTH, 1);
    }

    public static String getDay() {
        return part(Calendar.DAY_OF_MONTH, 0);
    }

    public static String getHour() {
        return part(Calendar.HOUR_OF_DAY, 0);
    }

    public static String getMinute() {
        return part(Calendar.MINUTE, 0);
    }

    /** month is 1-12. */
    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the date set below counts. The Calendar
        // month is 0-based, hence month - 1; for example, 2020 and 2 gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** month is 1-12; gives "周一" .. "周日". */
    public static String getWeekday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes WEEKDAYS from 周日.
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
