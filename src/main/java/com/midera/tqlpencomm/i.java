package com.midera.tqlpencomm;

import android.app.Application;

/**
 * The pen SDK's entry as the screens call it; PenCommAgent implements it.
 */
public interface i {
    static i a(Application app) {
        return PenCommAgent.getInstance(app);
    }

    boolean isConnected();

    int checkEnvironment();

    boolean isDeviceConnected(String mac);

    boolean connect(String mac);

    void disconnectDevice(String mac);

    void startScan(e.a listener);

    void stopScan();

    void requestPenStatus();

    default boolean d() {
        return isConnected();
    }

    default int e() {
        return checkEnvironment();
    }

    default boolean a(String mac) {
        return isDeviceConnected(mac);
    }

    default boolean b(String mac) {
        return connect(mac);
    }

    default void c(String mac) {
        disconnectDevice(mac);
    }

    default void a(e.a listener) {
        startScan(listener);
    }

    default void f() {
        stopScan();
    }

    default void h() {
        requestPenStatus();
    }
}
