/*
 * Handles push callbacks from the Alibaba push SDK. For arriving notifications of type 2 or 3, it
 * broadcasts an in-app refresh and sets the launcher badge. When a notification is opened, it
 * starts LauncherActivity with the notice type and an optional leave id, both read from the
 * notification's JSON extras. The other callbacks only log.
 */
package com.elnorio.mengmutong.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.elnorio.mengmutong.activity.LauncherActivity;
import com.elnorio.mengmutong.bean.AliyunNotificationOpenedInfo;
import com.elnorio.mengmutong.bean.NoticeTypeInfo;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushMessageReceiver extends MessageReceiver {
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("PushMessageReceiver", "onNotification, title: " + title + ", summary: " + summary +
                ", extraMap: " + extraMap);
        if (extraMap != null) {
            String noticeType = extraMap.get("notice_type");//消息类型
            Log.e("PushMessageReceiver", "onNotification: notice_type = " + noticeType);
            // A null or empty notice_type skips all work. Any other value is parsed as an int
            // before its type is checked.
            if (!TextUtils.isEmpty(noticeType)) {
                int notify = Integer.parseInt(noticeType);
                // Only types 2 and 3 trigger the refresh broadcast and the badge update; type 5 is
                // recognised on open but not here.
                if (notify == 2 || notify == 3) {
                    Intent intent = new Intent();
                    intent.setAction("com.elnorio.update.notices.bc");
                    intent.putExtra("notify", notify);
                    context.sendBroadcast(intent);
                    //显示角标数量
                    int publicNotice = SharedPreferenceHelper.getInstance().getInt("public_notices_key", 0);
                    int homeNotice = SharedPreferenceHelper.getInstance().getInt("notices_key", 0);
                    // The badge shows the two stored counters plus one for this notification. For
                    // example, stored counts of 2 and 3 give a badge of 6. The counters are only
                    // read here and not written back.
                    ShortcutBadger.applyCount(context, publicNotice + homeNotice + 1);
                }
            }
        }
    }
    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("PushMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary +
                ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * 接收自定义消息
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("PushMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() +
                ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 处理通知打开事件
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e("PushMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary +
                ", extraMap:" + extraMap);
        // Unlike onNotification, the extras arrive as one JSON string here, so they are parsed
        // into beans rather than read from a map.
        int notify = parseNoticeType(extraMap);
        Log.d("PushMessageReceiver", "notify::" + notify);
        // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP brings an
        // existing LauncherActivity to the front instead of stacking another one on top of it.
        Intent i = new Intent(context, LauncherActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("notify", notify);
        String leaveID = parseLeaveId(extraMap);
        Log.d("PushMessageReceiver", "onNotificationOpened...leave_id = " + leaveID);
        // The leave_id extra is added only when the JSON carries a non-empty value, so the
        // activity must handle its absence.
        if (!TextUtils.isEmpty(leaveID)){
            i.putExtra("leave_id", leaveID);
        }
        context.startActivity(i);
    }

    /**
     * 推送在通知中心无相关动作
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("PushMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary +
                ", extraMap:" + extraMap);
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String extraMap) {
        Log.e("PushMessageReceiver", "onNotificationRemoved");
    }

    //取出消息类型，未知类型返回 1
    private int parseNoticeType(String extraMap) {
        // Only strings wrapped in braces are handed to the JSON parser; anything else falls
        // through to the default of 1.
        if (!TextUtils.isEmpty(extraMap) && extraMap.startsWith("{") && extraMap.endsWith("}")) {
            NoticeTypeInfo info = JsonUtils.getInstance().fromJson(extraMap, NoticeTypeInfo.class);
            if (info != null) {
                String type = info.getNotice_type();
                if (!TextUtils.isEmpty(type)) {
                    // Exact string matches only: "2", "3" and "5" map to themselves. For example,
                    // {"notice_type":"4"} or a missing field both return 1.
                    if (type.equals("2")) {
                        return 2;
                    } else if (type.equals("3")) {
                        return 3;
                    } else if (type.equals("5")) {
                        return 5;
                    }
                }
            }
        }
        return 1;
    }

    //从附加参数中取出 leave_id
    private String parseLeaveId(String extra) {
        // Applies the same brace check as parseNoticeType, so a non-JSON extra string yields null
        // rather than being parsed.
        if (!TextUtils.isEmpty(extra) && extra.startsWith("{") && extra.endsWith("}")) {
            AliyunNotificationOpenedInfo info = JsonUtils.getInstance().fromJson(extra, AliyunNotificationOpenedInfo.class);
            // This can return null or an empty string when the JSON has no leave_id; the caller
            // checks with TextUtils.isEmpty.
            if (info != null) {
                String leave_id = info.getLeave_id();
                return leave_id;
            }
        }
        return null;
    }
}
