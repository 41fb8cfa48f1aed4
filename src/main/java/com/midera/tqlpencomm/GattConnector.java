/*
 * Opens a GATT link to the device at a MAC address with autoConnect off, returning null when there
 * is no adapter or the address is invalid.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class GattConnector {
    public BluetoothGatt connect(Context context, String mac, BleGattCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // checkBluetoothAddress accepts only upper-case hex in XX:XX:XX:XX:XX:XX form, so
        // lower-case input returns null.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac).connectGatt(context, false, callback);
    }
}
