/*
 * Bound service around the BLE pen SDK's singleton agent. initialize installs one PenCallback on
 * it, and that callback turns SDK events into DataListener calls, static PenConfig fields and
 * action-only broadcasts. initialize must run before pen events can reach this service, because
 * the callback is registered only there. The listener field is volatile, and each callback copies
 * it to a local before the null check, so a listener cleared between check and call is never used
 * as null. Removal only clears the listener still set, so handing over between screens keeps the
 * newer one.
 */
package com.elnorio.mengmutong.pen;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.midera.tqlpencomm.BleException;
import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.listener.PenCallback;

/**
 * Holds the BLE pen agent: passes its dots and events to the bound screen's DataListener, keeps
 * PenConfig's battery and memory, and broadcasts ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED
 * and ACTION_PEN_STATUS_CHANGE.
 */
public class BluetoothLEService extends Service {

    public interface DataListener {
        void onReceiveDot(Dot dot);

        void onReceiveLiftedDot(Dot dot);

        void onConnectionChanged(boolean state);

        void onPenPower(int penPower);

        void onBattery(int battery);

        void onFirmwareVersion(int version);

        void onVoltage(int vccMv);

        void onMessage(String macAddress);
    }

    /**
     * In-process binding only: the binder hands back the service object itself.
     */
    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private volatile DataListener dataListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns false without touching the pen agent when the device has no Bluetooth manager or
     * adapter. Otherwise it registers penCallback with the agent built from the Application.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        PenCommAgent.getInstance(getApplication()).setCallback(penCallback);
        return true;
    }

    public void setDataListener(DataListener listener) {
        // Replaces any listener already set, so only one screen receives events at a time.
        dataListener = listener;
    }

    /** Drops the listener if it is still the one set, so a later screen's listener stays. */
    public void removeDataListener(DataListener listener) {
        if (dataListener == listener) {
            dataListener = null;
        }
    }

    private void broadcast(String action) {
        // The intent has only an action, with no extras and no explicit target; battery and memory
        // values are left in PenConfig instead.
        sendBroadcast(new Intent(action));
    }

    private void connectionChanged(boolean connected) {
        // Broadcasts even when no listener is set; the local copy keeps the check and the call on
        // the same listener.
        broadcast(connected ? "ACTION_GATT_CONNECTED" : "ACTION_GATT_DISCONNECTED");
        DataListener listener = dataListener;
        if (listener != null) {
            listener.onConnectionChanged(connected);
        }
    }

    private final PenCallback penCallback = new PenCallback() {
        @Override
        public void onOnlineDot(Dot dot) {
            DataListener listener = dataListener;
            if (listener != null) {
                listener.onReceiveDot(dot);
                // A pen-up dot is delivered twice: first through onReceiveDot like every dot, then
                // again through onReceiveLiftedDot.
                if (dot.type == Dot.DotType.PEN_UP) {
                    listener.onReceiveLiftedDot(dot);
                }
            }
        }

        @Override
        public void onNotifyEnabled() {
            // Connected is reported only when the SDK signals that notifications are enabled; no
            // other callback reports true.
            connectionChanged(true);
        }

        @Override
        public void onDisconnected() {
            connectionChanged(false);
        }

        @Override
        public void onConnectFailed() {
            // A failed connect is reported exactly like a disconnect, so listeners and receivers
            // cannot tell the two apart.
            connectionChanged(false);
        }

        @Override
        public void onMacReceived(String mac) {
            DataListener listener = dataListener;
            if (listener != null) {
                // The pen's MAC address reaches the screen through the generic onMessage callback.
                listener.onMessage(mac);
            }
        }

        @Override
        public void onBatteryStatus(byte battery, boolean charging) {
            // Stored before the listener call and the broadcast, so both see the new level in
            // PenConfig.
            PenConfig.batteryLevel = battery;
            DataListener listener = dataListener;
            if (listener != null) {
                listener.onBattery(battery);
            }
            broadcast("ACTION_PEN_STATUS_CHANGE");
        }

        @Override
        public void onUsedMemory(byte percent) {
            // Memory changes only update PenConfig and broadcast; DataListener has no callback for
            // them.
            PenConfig.memoryUsed = percent;
            broadcast("ACTION_PEN_STATUS_CHANGE");
        }

        @Override
        public void onPenStatus(PenStatus status) {
            // A full status report updates both fields but, unlike onBatteryStatus, does not call
            // onBattery.
            PenConfig.batteryLevel = status.battery;
            PenConfig.memoryUsed = status.usedMemory;
            broadcast("ACTION_PEN_STATUS_CHANGE");
        }

        // The remaining SDK callbacks have empty bodies, so those events are dropped.
        @Override public void onOfflineDot(Dot dot) { }
        @Override public void onOfflineProgress(int progress) { }
        @Override public void onOfflineFinished(boolean finished) { }
        @Override public void onError(BleException exception) { }
        @Override public void onCommandEvent(int event) { }
        @Override public void onNameReceived(String name) { }
        @Override public void onNameStatus(boolean status) { }
        @Override public void onFirmwareReceived(String firmware) { }
        @Override public void onTimeReceived(long time) { }
        @Override public void onTimeStatus(boolean status) { }
        @Override public void onAutoOffTimeReceived(byte minutes) { }
        @Override public void onAutoOffStatus(boolean status) { }
        @Override public void onFactoryResetStatus(boolean status) { }
        @Override public void onAutoOnMode(Boolean enabled) { }
        @Override public void onAutoOnStatus(boolean status) { }
        @Override public void onBeepReceived(Boolean enabled) { }
        @Override public void onBeepStatus(boolean status) { }
        @Override public void onOfflineCount(int count) { }
        @Override public void onOfflineUploadStatus(boolean status) { }
        @Override public void onOfflineContinueStatus(boolean status) { }
        @Override public void onOfflineStopStatus(boolean status) { }
        @Override public void onOfflineDeleteStatus(boolean status) { }
        @Override public void onOfflinePauseStatus(boolean status) { }
        @Override public void onSensitivityReceived(byte level) { }
        @Override public void onSensitivityStatus(boolean status) { }
        @Override public void onLedReceived(byte led) { }
        @Override public void onLedStatus(boolean status) { }
        @Override public void onDeviceInfo(int infoA, int infoB) { }
        @Override public void onMcuFirmwareReceived(String firmware) { }
        @Override public void onOidReceived(long oid) { }
        @Override public void onPenTypeReceived(String type) { }
        @Override public void onDotTypeReceived(byte dotType) { }
        @Override public void onDataTypeWritten(boolean status) { }
        @Override public void onLedEnabled(Boolean enabled) { }
        @Override public void onLedWritten(boolean status) { }
        @Override public void onChangeApplied(byte value) { }
    };
}
