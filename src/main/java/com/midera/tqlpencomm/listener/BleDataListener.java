/*
 * Receives each notified characteristic from BleGattCallback, without the gatt it came from.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleDataListener {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
