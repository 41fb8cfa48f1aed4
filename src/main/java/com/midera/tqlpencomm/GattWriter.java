/*
 * Sends one byte array to a characteristic and reports failure through the write listener's
 * onError. Success arrives later as onCharacteristicWrite on the callback, which write points at
 * this writer's listener before sending.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.midera.tqlpencomm.listener.BleWriteListener;

import java.util.UUID;

/**
 * Writes one command to a characteristic; the result comes back through the write listener.
 */
public class GattWriter {
    private BleWriteListener listener;

    public GattWriter(BleWriteListener listener) {
        this.listener = listener;
    }

    public void setListener(BleWriteListener listener) {
        this.listener = listener;
    }

    public void write(BluetoothGatt gatt, BleGattCallback callback, String serviceUUID, String charUUID, byte[] data) {
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUUID));
            // The listener is installed before the write so that the result event reaches it; with
            // a null callback nothing is installed.
            if (callback != null) {
                callback.setWriteListener(listener);
            }
            characteristic.setValue(data);
            // False means the write was not queued, for example while another GATT operation is
            // still pending.
            if (!gatt.writeCharacteristic(characteristic)) {
                listener.onError(new BleException("write " + charUUID));
            }
        } catch (Exception e) {
            // A missing service or characteristic, or a bad UUID string, ends up here as an error
            // carrying the exception text.
            listener.onError(new BleException(e.toString()));
        }
    }
}
