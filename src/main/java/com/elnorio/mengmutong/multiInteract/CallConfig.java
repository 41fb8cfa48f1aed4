/*
 * Holds call tuning values as public static fields shared by the whole process, plus static
 * helpers around AudioManager and the network. loadAecConfig can override aecMode, aecParam and
 * aecFrameOffsetNum from a text file, while setVoiceMode switches the audio mode and records its
 * argument in aecMode, so whichever of the two runs last decides the stored value. The remaining
 * helpers set the audio mode or speakerphone, report a wired headset, and find a local IPv4
 * address.
 */
package com.elnorio.mengmutong.multiInteract;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CallConfig {
    public static int smallBufferSize = 512;
    public static int largeBufferSize = 2048;
    public static int videoHeight = 1080;
    public static int videoWidth = 1920;
    public static int maxFps = 25;
    public static int minBitrate = 90;
    public static int maxBitrate = 200;
    /**
     * The three values aecMode may take: loadAecConfig accepts only 0 to 2, and setVoiceMode
     * treats 0 and 1 alike.
     */
    public static int aecModeOff = 0;
    public static int aecModeOn = 1;
    public static int aecModeAuto = 2;
    public static int maxRetry = 5;
    /**
     * Default in effect until loadAecConfig or setVoiceMode replaces it.
     */
    public static int aecMode = 1;
    public static int aecParam = 4;
    public static int aecFrameOffsetNum = 2;// 音频帧延迟
    public static int aecFrameLength = 1764;

    public static void loadAecConfig() {
        Log.e("configuration", "getConfigure");
        File file = new File("/mnt/sdcard/elnorio/aecCfg.txt");
        String text;
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis));
            text = br.readLine();
            // Only the first line is read; an empty file yields null, which becomes an empty array
            // and leaves every field unchanged.
            String[] infos = text == null ? new String[0] : text.split("##");
            // Exactly three parts separated by "##" are required; for example "2##3##10" sets
            // aecMode 2, aecParam 3 and aecFrameOffsetNum 10.
            if (infos.length == 3) {
                Log.e("configuration", "infos[0]==" + infos[0] + ", infos[1]==" + infos[1] + ", infos[2]==" + infos[2]);
                // All three parts are parsed before any field is assigned, so a single non-numeric
                // part, or one with spaces around it, throws NumberFormatException and leaves all
                // three fields unchanged.
                int i1 = Integer.valueOf(infos[0]);
                int i2 = Integer.valueOf(infos[1]);
                int i3 = Integer.valueOf(infos[2]);
                Log.e("configuration", "i1==" + i1 + ", i2==" + i2 + ", i3==" + i3);
                // Each range is checked on its own: "5##3##10" keeps the current aecMode but still
                // applies 3 and 10.
                if (i1 >= 0 && i1 <= 2) {
                    aecMode = i1;
                }
                if (i2 >= 0 && i2 <= 4) {
                    aecParam = i2;
                }
                if (i3 >= 1 && i3 <= 50) {
                    aecFrameOffsetNum = i3;
                }
                Log.e("configuration", "mAecParam==" + aecParam + ", mAecAudioFrameOffsetNum==" + aecFrameOffsetNum + ", iAec_MODE==" + aecMode);
            }
        } catch (FileNotFoundException e) {
            Log.e("configuration", "File Not Found Exception");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("configuration", "IO Exception");
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.e("configuration", "Number Format Exception");
            e.printStackTrace();
        } finally {
            // br is assigned right after the stream opens, so a missing file leaves it null and
            // there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setVoiceMode(Context context, int aecMode) {
        Log.e("configuration", "setVoiceMode begin");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any value other than 0 or 1, such as 2, selects MODE_NORMAL and leaves the speakerphone
        // setting as it was.
        if (aecMode == 0 || aecMode == 1) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Stored without the range check that loadAecConfig applies; the parameter shadows the
        // field, hence the class prefix.
        CallConfig.aecMode = aecMode;
        Log.e("configuration", "setVoiceMode end");
    }

    public static void setAudioMode(Context context, int audioMode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(audioMode);
    }

    public static void setSpeakerphone(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);// 扬声器
    }

    public static boolean isHeadsetOn(Context context) {
        Log.e("configuration", "Headset isHeadSetOn begin");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean on = audioManager.isWiredHeadsetOn();
        Log.e("configuration", "Headset isHeadSetOn == " + on);
        return on;
    }

    public static String getLocalIp() {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first
            // non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Reached when no such address exists or when an exception was swallowed above.
        return null;
    }
}
