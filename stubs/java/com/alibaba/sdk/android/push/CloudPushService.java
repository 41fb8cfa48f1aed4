// Stand-in for Aliyun's cloud push channel (a service not reachable here): register answers onSuccess (on the main
// thread, after the call returns) with this install's device id, generated once and kept in preferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private final Context context;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public void register(Context context, final CommonCallback callback) {
        final String deviceId = getDeviceId();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceId));
    }

    public synchronized String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
