/*
 * Loads the securityenv native library when the class initializes, and exposes two state values, 0
 * and 1.
 */
package com.security.env.jni.loader;

public class SecurityEnv {
    public static int STATE_OFF = 0;
    public static int STATE_ON = 1;

    static {
        System.loadLibrary("securityenv");
    }
}
