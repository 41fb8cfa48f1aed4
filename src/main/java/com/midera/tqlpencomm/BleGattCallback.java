/*
 * A GATT callback that keeps a connected flag and forwards each GATT event to the listener
 * registered for it. Connection and service discovery go to the connect listener, writes to the
 * write listener, notifications to the data listener and descriptor writes to the descriptor
 * listener. Listeners can be swapped at any time, and an event whose listener is null is dropped,
 * though the connected flag is still updated. A dropped link is told apart from a failed attempt
 * by the flag's previous value.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.listener.BleConnectListener;
import com.midera.tqlpencomm.listener.BleDataListener;
import com.midera.tqlpencomm.listener.BleDescriptorListener;
import com.midera.tqlpencomm.listener.BleWriteListener;

/**
 * One per pen: hands the GATT events to the agent's listeners and keeps the link state.
 */
public class BleGattCallback extends BluetoothGattCallback {
    private BleConnectListener connectListener;
    private BleWriteListener writeListener;
    private BleDataListener dataListener;
    private BleDescriptorListener descriptorListener;
    /**
     * Volatile so that a value written on the GATT callback thread is seen by any thread calling
     * isConnected.
     */
    private volatile boolean connected = false;

    public void setConnectListener(BleConnectListener listener) {
        connectListener = listener;
    }

    public void setWriteListener(BleWriteListener listener) {
        writeListener = listener;
    }

    public void setDataListener(BleDataListener listener) {
        dataListener = listener;
    }

    public void setDescriptorListener(BleDescriptorListener listener) {
        descriptorListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Captured before the update so the disconnect branch can tell a dropped link (true) from
        // an attempt that never connected (false).
        boolean wasConnected = connected;
        connected = newState == BluetoothProfile.STATE_CONNECTED;
        // The flag is written before this check, so isConnected stays correct even with no
        // listener set.
        if (connectListener == null) {
            return;
        }
        if (connected) {
            connectListener.onConnectSuccess(gatt, status, newState);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Example: STATE_CONNECTED then STATE_DISCONNECTED gives onDisConnected;
            // STATE_DISCONNECTED first gives onConnectFailure with the status in the message.
            // Other states, such as connecting, report nothing.
            if (wasConnected) {
                connectListener.onDisConnected(gatt, status, newState);
            } else {
                connectListener.onConnectFailure(gatt, new BleException("status " + status), status);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (connectListener != null) {
            connectListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (writeListener != null) {
            writeListener.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the characteristic is forwarded, not the gatt.
        if (dataListener != null) {
            dataListener.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptorListener != null) {
            descriptorListener.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
