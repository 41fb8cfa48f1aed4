package com.elnorio.mengmutong.util;

import android.os.Environment;

public class AppConstants {
    /** Server of the chosen area, "http://host"; set from "area_domain_key" at start and by the area picker. */
    public static String areaDomain = "";

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/MengmuTong/";
    public static final String CACHE_DIR = ROOT_DIR + "cache/";
    public static final String CAMERA_DIR = ROOT_DIR + "camera/";
    public static final String THUMBNAIL_DIR = ROOT_DIR + "thumbnail/";

    /** Capture rate (AudioRecord). */
    public static final int CAPTURE_SAMPLE_RATE = 16000;
    /** AAC encoder / decoder rate. */
    public static final int AAC_SAMPLE_RATE = 16000;
    /** Playback and echo-canceller rate. */
    public static final int SPEECH_SAMPLE_RATE = 16000;
    public static final int AUDIO_CHANNELS = 1;

    /** Bases of the local UDP ports of a call; each gets a random 0..1999 added. */
    public static final int LOCAL_VIDEO_SEND_PORT_BASE = 20000;
    public static final int LOCAL_AUDIO_SEND_PORT_BASE = 22000;
    public static final int LOCAL_VIDEO_RECV_PORT_BASE = 24000;
    public static final int LOCAL_AUDIO_RECV_PORT_BASE = 26000;
}
