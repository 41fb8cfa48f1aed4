package com.elnorio.mengmutong.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    /** The current time in pattern, or as "yyyyMMddHHmmss" when pattern is null. */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyyMMddHHmmss" : pattern, Locale.getDefault()).format(new Date());
    }

    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
