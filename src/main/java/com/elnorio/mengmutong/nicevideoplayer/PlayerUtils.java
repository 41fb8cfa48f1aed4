/*
 * Static helpers that format milliseconds as clock text, save and read playback positions per URL
 * in a private SharedPreferences file, and find the Activity behind a possibly wrapped Context.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Locale;

public class PlayerUtils {
    private static final String PREFS = "nice_video_player_positions";

    public static String formatTime(long milliseconds) {
        // Zero, negative values and anything from 24 hours up all show as "00:00".
        if (milliseconds <= 0 || milliseconds >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        // Example: 3,725,000 ms is 3725 s, so hours is 1 and the text is "01:02:05"; 65,000 ms
        // gives "01:05".
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void savePlayPosition(Context context, String url, long position) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(url, position).apply();
    }

    public static long getSavedPlayPosition(Context context, String url) {
        // Returns 0 when nothing was saved for this URL.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(url, 0);
    }

    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Unwraps ContextWrapper layers recursively and returns null once a context is neither an
        // Activity nor a wrapper.
        return context instanceof ContextWrapper ? scanForActivity(((ContextWrapper) context).getBaseContext()) : null;
    }
}
