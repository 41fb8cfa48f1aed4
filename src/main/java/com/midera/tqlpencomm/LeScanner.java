/*
 * Runs a timed Bluetooth LE scan and forwards each result (device, signal strength, raw
 * advertisement bytes) to a ScanCallback. start always stops any running scan first, then starts a
 * new one and posts a stop after timeout ms on the main thread. stop cancels that posted stop and
 * ends the scan. With no adapter or LE scanner, start reports onScanFailed at once.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

/**
 * The LE scanner of the pen SDK: scans for timeout ms and reports each advertisement to a.
 */
public class LeScanner {
    public interface ScanCallback {
        void onScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFailed(BleException error);
    }

    /**
     * Bound to the main looper, so the timed stop runs on the main thread whichever thread called
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout;
    /**
     * Read on every event, so setCallback also affects a scan already running; with null, events
     * are dropped.
     */
    private ScanCallback callback;
    private BluetoothLeScanner scanner;
    private final android.bluetooth.le.ScanCallback scanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            if (callback != null) {
                // The scan record can be null, and then null bytes are passed on.
                callback.onScan(result.getDevice(), result.getRssi(), record == null ? null : record.getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (callback != null) {
                callback.onScanFailed(new BleException("scan " + errorCode));
            }
        }
    };
    /**
     * A single shared Runnable, so removeCallbacks in stop cancels exactly the pending timeout.
     */
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public LeScanner(int timeout, ScanCallback callback) {
        this.timeout = timeout;
        this.callback = callback;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void start() {
        // Cancels an earlier timeout too, so a restart gets the full timeout instead of being cut
        // short by the old one.
        stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, which leads to the failure
        // branch.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            if (callback != null) {
                callback.onScanFailed(new BleException("scan"));
            }
            return;
        }
        scanner.startScan(scanCallback);
        // timeout is read here, so setTimeout only affects the next start.
        handler.postDelayed(stopper, timeout);
    }

    public void stop() {
        handler.removeCallbacks(stopper);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            // Clearing the field makes a second stop a no-op.
            scanner = null;
        }
    }
}
