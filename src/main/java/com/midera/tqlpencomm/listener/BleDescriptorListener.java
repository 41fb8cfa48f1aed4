/*
 * Receives descriptor write results forwarded by BleGattCallback and connection errors wrapped in
 * a BleException.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.midera.tqlpencomm.BleException;

public interface BleDescriptorListener {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onConnectError(BleException bleException);
}
