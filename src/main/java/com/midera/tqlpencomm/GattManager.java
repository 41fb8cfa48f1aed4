/*
 * Keeps the open GATT handle and its callback for each device, keyed by the upper-cased MAC so
 * that differently cased addresses reach the same entry. Every method is synchronized on the
 * manager. disconnect only asks the link to drop and keeps the entry, while remove forgets the
 * entry and closes the handle.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT links and their callbacks, by upper-case MAC address.
 */
public class GattManager {
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BleGattCallback> callbacks = new HashMap<>();

    private static String key(String mac) {
        // A null MAC stays a null key, which HashMap accepts.
        return mac == null ? null : mac.toUpperCase();
    }

    public synchronized void putGatt(String mac, BluetoothGatt gatt, BleGattCallback callback) {
        // A second put for the same MAC replaces both entries without closing the earlier gatt.
        gatts.put(key(mac), gatt);
        callbacks.put(key(mac), callback);
    }

    public synchronized BluetoothGatt getGatt(String mac) {
        return gatts.get(key(mac));
    }

    public synchronized BleGattCallback getCallback(String mac) {
        return callbacks.get(key(mac));
    }

    public synchronized boolean isConnected(String mac) {
        BleGattCallback callback = callbacks.get(key(mac));
        // An unknown MAC counts as not connected.
        return callback != null && callback.isConnected();
    }

    public synchronized void disconnect(String mac) {
        BluetoothGatt gatt = gatts.get(key(mac));
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized void remove(String mac) {
        BluetoothGatt gatt = gatts.remove(key(mac));
        callbacks.remove(key(mac));
        if (gatt != null) {
            gatt.close();
        }
    }
}
