// Plain stand-in for the analytics SDK's UMConfigure (the served AAR fails bytecode verification under Robolectric):
// init only keeps what it was given; there is no analytics service here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
    }
}
