/*
 * Plays the device's default ringtone as a looping alarm through one shared AlarmPlayer, with
 * vibration helpers alongside. getInstance stores the latest Context in a static field and creates
 * the object only when none exists. start and stop choose their actions through a switch whose
 * selector is 0, which reaches startRingtone and stopRingtone. The isAlarming flag turns repeated
 * start or stop calls into no-ops, and stop drops the singleton so the next getInstance builds a
 * fresh object.
 */
package com.elnorio.mengmutong.multiInteract;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

public class AlarmPlayer {
    /**
     * Set back to null by clearInstance, which stop calls, so each instance serves one start-stop
     * cycle.
     */
    private static AlarmPlayer instance= null;
    private boolean isAlarming = false;    //标识当前闹钟是否正在播放
    private MediaPlayer mediaPlayer = null;
    private static Context appContext;
    private Vibrator mVibrator;
    private AlarmPlayer() {

    }
    public static AlarmPlayer getInstance(Context context) {
        // Overwritten on every call, even when the existing instance is returned, so the ringtone
        // is later loaded with the most recently passed Context.
        appContext = context;
        if (instance == null) {
            instance = new AlarmPlayer();
        }
        return instance;
    }

    public void start() {
        if (!isAlarming) {
            switch (0) {
                case 0:
                    startRingtone();
                    break;
                case 1:
                    startVibrate();
                    break;
                case 2:
                    startRingtone();
                    startVibrate();
                    break;
            }
            // Set even when startRingtone only logged an exception, so a later stop still runs and
            // releases the MediaPlayer.
            isAlarming = true;
        }
    }

    public void stop() {
        if (isAlarming) {
            switch (0) {
                case 0:
                    stopRingtone();
                    break;
                case 1:
                    stopVibrate();
                    break;
                case 2:
                    stopRingtone();
                    stopVibrate();
                    break;
            }
            isAlarming = false;
            clearInstance();
        }
    }

    public void startRingtone() {
        Uri ds = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);//获取系统铃声
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(appContext, ds);
            // Looping keeps the ringtone repeating until stopRingtone, and prepare is synchronous,
            // so start runs only on a prepared player.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //开始振动
    public void startVibrate() {
        // The service reference is kept in a field so stopVibrate can cancel the repeating pattern
        // and then null it.
        mVibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {1000, 3000};   //   停止 开启
        mVibrator.vibrate(pattern, 0);  //   从头重复上面的动作 直到停止振动
    }

    public void stopRingtone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when stop throws, so the player is always released and nulled and the
                // next startRingtone creates a new one.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void stopVibrate() {
        if(mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    public void clearInstance() {
        // Only the static reference is dropped; a caller still holding the old object keeps its
        // fields as they are.
        instance = null;
    }
}
