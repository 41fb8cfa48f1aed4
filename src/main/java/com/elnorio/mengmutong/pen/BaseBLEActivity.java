/*
 * Base for pen screens that merges two pen sources, a Bluetooth LE service and a USB service, into
 * one set of abstract callbacks run on the UI thread. onCreate binds both services and registers a
 * receiver for GATT connect and disconnect broadcasts. Each service's listener is attached when
 * its connection arrives, reattached in onRestart, and detached before both are unbound in
 * onDestroy. Bluetooth dots pass through as they are, while USB dots are copied into the Bluetooth
 * SDK's Dot type, so subclasses handle a single dot type. The Bluetooth service reference is
 * static and shared by every instance, while the USB reference belongs to each instance.
 */
package com.elnorio.mengmutong.pen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.util.UiHelper;
import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenCommAgent;

/**
 * This class is used as a common super class for activities to handle
 * pen connection status over Bluetooth LE and USB.
 */
public abstract class BaseBLEActivity extends BaseActivity {
    
    public abstract void onPenConnectionChanged(boolean newState);

    public abstract void onGattStateChanged(boolean newState);

    public abstract void onBatteryChanged(int value);

    public abstract void onDotReceived(Dot dot);

    public abstract void onDotLifted(Dot dot);

    public abstract void onMessageReceived(String message);
    
    /**
     * Static, so the last connection callback from any subclass instance sets it and a disconnect
     * clears it for all of them.
     */
    public static BluetoothLEService service = null;

    /**
     * Assigned in bindBleService, so it is null until onCreate has run.
     */
    public PenCommAgent penSdk;

    private GattStatusReceiver gattReceiver = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBleService();
        bindUsbService();
        gattReceiver = new GattStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        // Listens for plain action strings, not framework constants; onDestroy unregisters it.
        registerReceiver(gattReceiver, intentFilter);
    }
    private ServiceConnection bluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaseBLEActivity.service =
                    ((BluetoothLEService.LocalBinder) service).getService();
            // The data listener is attached only when initialize returns true; otherwise the
            // service is kept but delivers no dots here.
            if (BaseBLEActivity.service.initialize()) {
                BaseBLEActivity.service.setDataListener(bleListener);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            BaseBLEActivity.service = null;
        }
    };

    public void bindBleService() {
        penSdk = PenCommAgent.getInstance(getApplication());
        bindService(new Intent(this, BluetoothLEService.class), bluetoothConnection, BIND_AUTO_CREATE);
    }

    /**
     * @return true if pen is connected, false otherwise.
     */
    public boolean isPenConnected() {
        boolean isConnectedLE = penSdk != null && penSdk.isConnected();
        boolean isConnectedUSB = sUsbService != null && sUsbService.isConnected();
        // Either transport counts, e.g. USB connected with Bluetooth off still returns true; a
        // null service counts as disconnected.
        return isConnectedLE || isConnectedUSB;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        bindBleService();
        // Binding again does not call onServiceConnected, so the Bluetooth listener is attached here.
        if (service != null)
            service.setDataListener(bleListener);
        if (sUsbService != null)
            sUsbService.setDotListener(mUsbListener);
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gattReceiver != null) {
            unregisterReceiver(gattReceiver);
        }
        // The services outlive this screen while others bind them: they must not keep its listeners.
        if (service != null)
            service.removeDataListener(bleListener);
        if (sUsbService != null)
            sUsbService.removeDotListener(mUsbListener);
        unbindService(bluetoothConnection);
        unbindService(mWiredPenServiceConnection);
    }

    /** Opens pen connection screen or pen settings screen, depending on the connection state. */
    public void openConnectionScreen() {
        // Decides on the Bluetooth SDK's state alone; a USB connection does not affect which
        // screen opens.
        if (penSdk.isConnected()) {
            UiHelper.startActivity(this, ConnectStatusActivity.class);
        } else {
            UiHelper.startActivity(this, ConnectGuideActivity.class);
        }
    }

    private BluetoothLEService.DataListener bleListener =
            new BluetoothLEService.DataListener() {
                @Override
                public void onReceiveDot(final Dot dot) {
                    Log.e("sss", "BaseBLE onDataReceive: " + dot.toString());
                    // Service callbacks are posted to the UI thread so subclasses can touch views
                    // directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDotReceived(dot);
                        }
                    });

                }
                @Override
                public void onReceiveLiftedDot(final Dot dot) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDotLifted(dot);
                        }
                    });
                }
                @Override
                public void onConnectionChanged(final boolean state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPenConnectionChanged(state);
                        }
                    });
                }
                // Pen power, firmware version and voltage events are ignored at this level and
                // never reach subclasses.
                @Override
                public void onPenPower(final int penPower) {
                }
                @Override
                public void onBattery(final int battery) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBatteryChanged(battery);
                        }
                    });
                }
                @Override
                public void onFirmwareVersion(final int version) {
                }
                @Override
                public void onVoltage(final int vccMv) {
                }
                @Override
                public void onMessage(final String macAddress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The string passed by the service is forwarded unchanged as the
                            // message.
                            onMessageReceived(macAddress);
                        }
                    });
                }
            };


    /**
     * Null until the USB service connects and again after it disconnects; isPenConnected and the
     * lifecycle methods check for that.
     */
    private UsbService sUsbService;
    private final ServiceConnection mWiredPenServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            sUsbService = ((UsbService.LocalBinder) arg1).getService();
            Log.e("BaseBLEActivity", "onServiceConnected: mWiredPenServiceConnection status -> " + isPenConnected() );
            // Initialized before the connection state is read and reported, and the dot listener
            // is attached only after that report.
            sUsbService.initialize();
            // Reports the combined state of both transports through the same callback the GATT
            // broadcasts use.
            onGattStateChanged(isPenConnected());
            sUsbService.setDotListener(mUsbListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            sUsbService = null;
        }
    };

    private void bindUsbService() {
        bindService(new Intent(this, UsbService.class), mWiredPenServiceConnection, Context.BIND_AUTO_CREATE);
    }
    private UsbService.DotListener mUsbListener = new UsbService.DotListener() {
        @Override
        public void onDotReceive(final com.midera.tqlpenline.Dot dot) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts as PEN_DOWN, so any wired type not matched below is treated as a
                    // pen-down.
                    Dot.DotType type = Dot.DotType.PEN_DOWN;
                    if (dot.dotType == com.midera.tqlpenline.Dot.DotType.PEN_DOWN) {
                        type = Dot.DotType.PEN_DOWN;
                    } else if (dot.dotType == com.midera.tqlpenline.Dot.DotType.PEN_MOVE) {
                        type = Dot.DotType.PEN_MOVE;
                    } else if (dot.dotType == com.midera.tqlpenline.Dot.DotType.PEN_UP) {
                        type = Dot.DotType.PEN_UP;
                    }
                    // Convert the wired pen's dot into the Bluetooth SDK's dot type
                    Dot wrapDot = new Dot(dot.seq, dot.sectionX, dot.sectionY, dot.xInt, dot.xFrac, dot.yInt, dot.yFrac, dot.force, dot.angle, dot.timestamp, dot.codeType, dot.codeIndex, type);
                    // USB dots only ever reach onDotReceived; a pen-up arrives as a dot of type
                    // PEN_UP, never through onDotLifted.
                    onDotReceived(wrapDot);
                }
            });
        }

        @Override
        public void onPenPower(byte penPower) {

        }
    };

    /** Detects Bluetooth LE connection broadcast messages. */
    class GattStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    // Connect and disconnect both reach onGattStateChanged, the same callback the
                    // USB connection reports through.
                    case "ACTION_GATT_CONNECTED":
                        onGattStateChanged(true);
                        break;
                    case "ACTION_GATT_DISCONNECTED":
                        onGattStateChanged(false);
                        break;
                }
            }
        }
    }
}
