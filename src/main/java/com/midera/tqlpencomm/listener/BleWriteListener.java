/*
 * Receives characteristic write results forwarded by BleGattCallback, and errors from GattWriter
 * when a write could not be sent.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midera.tqlpencomm.BleException;

public interface BleWriteListener {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onError(BleException bleException);
}
