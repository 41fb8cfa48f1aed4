/*
 * Puts a Service into the foreground with a notification that opens a chosen activity when tapped,
 * and later removes it. showForegroundNotification drives the flow. It makes a PendingIntent for
 * the activity and makes sure the notification channel exists on Android 8.0 and later. It then
 * builds the notification for that channel, posts it, and hands it to startForeground under one
 * shared id. buildNotification uses the platform builder or the support-library compat builder
 * depending on the SDK level. cancelForegroundNotification undoes the foreground state started
 * here.
 */
package com.elnorio.mengmutong.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnorio.mengmutong.R;

public class NotificationHelper {

    //通知栏的前台服务
    public static void showForegroundNotification(Service service, String contentTitle, String contentText, Class<?> activityClass) {
        Context applicationContext = service.getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // This id is used as the PendingIntent request code, the notify id and the startForeground
        // id. So the posted notification and the foreground one are the same entry, and a later
        // call replaces it rather than adding another.
        int notificationId = 1458;
        PendingIntent intentForegroundService = createPendingIntent(applicationContext, activityClass, notificationId);
        String NOTIFICATION_CHANNEL_ID = "mengmutong";
        // On API 26+ the channel must exist before a notification built for it is posted; on lower
        // levels createChannel does nothing.
        createChannel(mNotificationManager, NOTIFICATION_CHANNEL_ID, "孟母通");
        //Android8.0的系统必须设置channelId才能显示通知栏
        Notification notification = buildNotification(applicationContext, NOTIFICATION_CHANNEL_ID, contentTitle, contentText, intentForegroundService);
        mNotificationManager.notify(notificationId, notification);
        service.startForeground(notificationId, notification);
    }

    //取消前台服务的通知栏
    public static void cancelForegroundNotification(Service service) {
        NotificationManager mNotificationManager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification this app has posted, not only the foreground one.
        // stopForeground(true) then ends the foreground state and removes its notification.
        mNotificationManager.cancelAll();
        service.stopForeground(true);
    }

    public static PendingIntent createPendingIntent(Context applicationContext, Class<?> cls, int serviceId) {
        Intent intentFromService = new Intent(applicationContext, cls);
        // With CLEAR_TOP plus SINGLE_TOP, a tap reuses an existing instance of the activity and
        // closes the activities above it, instead of stacking a new copy.
        intentFromService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras
        // with those of this Intent.
        return PendingIntent.getActivity(applicationContext, serviceId, intentFromService, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Notification buildNotification(Context applicationContext, String channelId, String contentTitle, String contentText, PendingIntent serviceIntent) {
        Notification notification;
        // API 26+ needs the channel id in the builder constructor. The compat branch also sets
        // public lock-screen visibility and the call category, which on 26+ come only from the
        // channel or not at all.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder builder = new Notification.Builder(applicationContext, channelId);
            // Auto-cancel removes the notification when the user taps it and the content intent
            // fires.
            builder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), R.mipmap.logo))
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(serviceIntent);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext.getApplicationContext());
            builder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), R.mipmap.logo))
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(serviceIntent)
                    .setChannelId(channelId)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCategory(Notification.CATEGORY_CALL);
            notification = builder.build();
        }
        return notification;


    }

    private static void createChannel(NotificationManager notificationManager, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the notification make sound and show as a heads-up alert.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            //设置指示灯
            notificationChannel.setLightColor(Color.RED);
            //设置显示模式
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every show.
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }
}
