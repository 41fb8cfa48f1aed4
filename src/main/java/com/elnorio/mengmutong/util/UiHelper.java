/*
 * Shortcuts for toasts, a network check, activity launches and a phone-number check. showToast and
 * showToastOnce share one cached Toast, so a new message replaces the text on screen instead of
 * queuing another. showToastOnce also ignores calls for three seconds after each message it shows,
 * using a reusable CountDownTimer that resets the toastReady flag. showToastCentered builds its
 * own toast each time.
 */
package com.elnorio.mengmutong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

public class UiHelper {
    /**
     * Created with the application context of the first context passed in and kept for the life
     * of the process.
     */
    private static Toast toast;
    /**
     * Cleared by showToastOnce and set back only by the timer's onFinish; while it is false, every
     * showToastOnce call is dropped.
     */
    private static boolean toastReady = true;
    private static CountDownTimer timer;

    /**
     * Not limited by the cooldown, and does not start it.
     */
    public static void showToast(Context context, int messageId) {
        if (toast != null) {
            toast.setText(messageId);
            toast.show();
        } else {
            toast = Toast.makeText(context.getApplicationContext(), messageId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showToastOnce(Context context, String message) {
        if (toastReady) {
            if (toast != null) {
                toast.setText(message);
                toast.show();
            } else {
                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
            toastReady = false;
            startCooldown();
        }

    }

    private static void startCooldown() {
        cancelCooldown();
        if(timer==null){
            // The period and tick interval are both 3000 ms, so the timer simply ends after three
            // seconds and onTick does nothing. It is built once and restarted after any running
            // countdown is cancelled. It needs a thread with a Looper, such as the main thread,
            // when first created.
            timer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    toastReady=true;
                }
            };
        }
        timer.start();

    }

    private static void cancelCooldown() {
        if(timer!=null){
            timer.cancel();
        }
    }
    /**
     * 居中显示toast
     */
    public static void showToastCentered(Context context, String resText) {
        if (context != null) {
            // Uses the given context directly. This local toast is separate from the cached one,
            // so the two can overlap.
            Toast toast = Toast.makeText(context, resText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives false, as does a null context.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }



    public static void startActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        // context must be an Activity, because it is cast for startActivityForResult.
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startActivityWithExtra(Context context, Class<?> cls, String extra) {
        Intent intent = new Intent(context, cls);
        // The extra is stored under the empty key, so the target must read it with that same key.
        intent.putExtra("", extra);
        context.startActivity(intent);
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static boolean isValidPhone(String phoneNum) {
        if (!"".equals(phoneNum) && phoneNum != null) {
            // Accepts exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits, such as
            // 13800000000. Null or empty input returns false.
            return phoneNum.matches("[1][3587]\\d{9}");
        }
        return false;
    }

}
