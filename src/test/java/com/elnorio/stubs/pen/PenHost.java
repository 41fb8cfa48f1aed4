package com.elnorio.stubs.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.midera.tqlpenline.PenCommAgent;

import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Presents the StandInPen to the app through Robolectric's Bluetooth and USB shadows (test/start
 * code only).
 * BLE: the pen is advertised to LE scans and accepts a GATT connection (and its disconnect).
 * USB: the pen is attached as a HID device the app may open; its input reports are handed to the
 * wired pen agent, as the USB read loop would hand them (Robolectric's bulkTransfer returns no
 * input data).
 */
public final class PenHost {
    private PenHost() {
    }

    public static BluetoothDevice presentBle(Context context, final StandInPen pen) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(pen.address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(pen.name);
        shadowDevice.setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper())
                .post(() -> shadowOf(gatt).notifyConnection(pen.address)));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return device;
    }

    public static UsbDevice presentUsb(Context context, StandInPen pen) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT,
                StandInPen.REPORT_SIZE, 1);
        UsbInterface hid = new UsbInterface(0, 0, pen.name, UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[]{in});
        UsbConfiguration config = new UsbConfiguration(1, pen.name, 0, 50);
        config.setInterfaces(new Parcelable[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", pen.vendorId, pen.productId, 0, 0, 0,
                "", pen.name, "1.0", new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Sends the pen's reports (pen.hello(), pen.stroke(...)) to the app's wired pen agent. */
    public static void sendUsb(Context context, Iterable<byte[]> reports) {
        PenCommAgent agent = PenCommAgent.getInstance(context);
        for (byte[] report : reports) {
            agent.onReceive(report);
        }
    }
}
