package com.elnorio.mengmutong.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    /** The installed versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Dot-separated parts are compared in order, numeric parts by value, so "1.10.0" is newer than
     * "1.9.0". A non-numeric part falls back to plain string order.
     */
    public static boolean isNewer(String newVersion, String curVersion) {
        if (newVersion == null || curVersion == null) {
            return false;
        }
        String[] newParts = newVersion.split("\\.");
        String[] curParts = curVersion.split("\\.");
        try {
            int len = Math.max(newParts.length, curParts.length);
            for (int i = 0; i < len; i++) {
                int n = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
                int c = i < curParts.length ? Integer.parseInt(curParts[i].trim()) : 0;
                if (n != c) {
                    return n > c;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            return newVersion.compareTo(curVersion) > 0;
        }
    }
}
