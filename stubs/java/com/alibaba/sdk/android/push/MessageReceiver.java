// Stand-in for Aliyun push's MessageReceiver: turns the push broadcasts the manifest routes to it into its callbacks.
// Intent extras (names chosen by this stand-in): "title", "summary", "extraMap" (JSON object text), and for a custom
// message "messageId" and "content". RECEIVE with "content" -> onMessage, RECEIVE without -> onNotification (extraMap
// parsed into a Map), NOTIFICATION_OPENED -> onNotificationOpened, NOTIFICATION_REMOVED -> onNotificationRemoved.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        // Nothing here calls onNotificationReceivedInApp or onNotificationClickedWithNoAction,
        // which the SDK's receiver invokes for in-app and no-action notifications.
        if ("com.alibaba.push2.action.NOTIFICATION_OPENED".equals(action)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if ("com.alibaba.push2.action.NOTIFICATION_REMOVED".equals(action)) {
            onNotificationRemoved(context, extraMap);
        } else if ("com.alibaba.sdk.android.push.RECEIVE".equals(action)) {
            if (intent.hasExtra("content")) {
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
            } else {
                onNotification(context, title, summary, toMap(extraMap));
            }
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, object.optString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String extraMap) {
    }
}
