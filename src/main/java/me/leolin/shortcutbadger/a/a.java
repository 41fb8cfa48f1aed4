package me.leolin.shortcutbadger.a;

import android.content.Context;
import android.content.Intent;

public class a {

    /**
     * A dummy implementation that always returns true.
     */
    public static boolean a(final Context context, final Intent intent) {
        // Both arguments are ignored and the result is always true.
        return true;
    }
}
