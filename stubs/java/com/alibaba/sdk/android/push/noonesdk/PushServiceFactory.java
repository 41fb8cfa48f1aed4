// Stand-in for Aliyun push's PushServiceFactory: makes and hands out the one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService cloudPushService;

    public static synchronized void init(Context context) {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
