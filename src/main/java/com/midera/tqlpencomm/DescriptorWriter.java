/*
 * Enables notifications for one characteristic: turns on local notification for it, then writes
 * the enable value to the given descriptor on the device.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Turns on the notifications of a characteristic through its descriptor (descriptorUUID).
 */
public class DescriptorWriter {
    public boolean write(BluetoothGatt gatt, String serviceUUID, String charUUID, String descriptorUUID) {
        // Any failure, including a missing service, characteristic or descriptor or a malformed
        // UUID string, returns false instead of throwing.
        try {
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(serviceUUID))
                    .getCharacteristic(UUID.fromString(charUUID));
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // True only means the write was queued; the outcome arrives later through
            // onDescriptorWrite.
            return gatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            return false;
        }
    }
}
