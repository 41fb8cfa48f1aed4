package com.elnorio.mengmutong.pen;

/**
 * Pen settings and state shared by the pen screens and services.
 */
public class PenConfig {
    public static int penWidth = 3;
    public static int penColor = 0xFF000000;
    public static String deviceName;
    public static String deviceAddress;
    public static boolean manualDisconnect = false;
    public static int batteryLevel;
    public static int memoryUsed;
}
