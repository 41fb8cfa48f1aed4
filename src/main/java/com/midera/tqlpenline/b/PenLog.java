/*
 * Static pass-throughs to android.util.Log at debug and warning level.
 */
package com.midera.tqlpenline.b;

import android.util.Log;

public class PenLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
