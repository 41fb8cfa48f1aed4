/*
 * Bound service for the wired pen SDK. initialize connects the SDK's singleton agent, installs
 * penCallback and points the agent at the first attached USB device whose first interface is of
 * HID class. The chosen device is cached, so later initialize calls skip reselecting it, and
 * isConnected checks that it is still attached. Only sendDot is forwarded, to a single volatile
 * listener.
 */
package com.elnorio.mengmutong.pen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import com.midera.tqlpenline.Dot;
import com.midera.tqlpenline.PenCommAgent;
import com.midera.tqlpenline.a.PenCallback;

/**
 * Holds the USB (wired) pen agent. The pen is the attached USB HID device; its dots go to the
 * bound screen's DotListener.
 */
public class UsbService extends Service {

    public interface DotListener {
        void onDotReceive(Dot dot);

        void onPenPower(byte penPower);
    }

    public class LocalBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private volatile DotListener dotListener;
    private UsbDevice device;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        // Connecting and setting the callback happen before the device search, so they take place
        // even when initialize returns false.
        PenCommAgent agent = PenCommAgent.getInstance(getApplicationContext()).connect();
        agent.setPenListener(penCallback);
        UsbDevice pen = findPen();
        if (pen == null) {
            return false;
        }
        if (!pen.equals(device)) {
            // The agent gets the device from its own lookup by the vendor and product id of the
            // device found.
            agent.setUsbDevice(agent.getUsbDevice(pen.getVendorId(), pen.getProductId()));
            device = pen;
        }
        return true;
    }

    private UsbDevice findPen() {
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        // Takes the first match in the device map's iteration order.
        for (UsbDevice d : manager.getDeviceList().values()) {
            // Only interface 0 is checked, so a device whose HID interface is not the first is
            // skipped.
            if (d.getInterfaceCount() > 0
                    && d.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return d;
            }
        }
        return null;
    }

    public boolean isConnected() {
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // False until initialize has found a device; after that, true only while that same device
        // is in the attached list.
        return device != null && manager != null && manager.getDeviceList().containsValue(device);
    }

    public void setDotListener(DotListener listener) {
        dotListener = listener;
    }

    /** Drops the listener if it is still the one set, so a later screen's listener stays. */
    public void removeDotListener(DotListener listener) {
        if (dotListener == listener) {
            dotListener = null;
        }
    }

    private final PenCallback penCallback = new PenCallback() {
        @Override
        public void sendDot(Dot dot) {
            // Copy of the volatile field, so the null check and the call use the same listener.
            DotListener listener = dotListener;
            if (listener != null) {
                listener.onDotReceive(dot);
            }
        }

        // The other SDK outputs have empty bodies and are dropped.
        @Override public void sendByte(byte b) { }
        @Override public void sendText(String s) { }
        @Override public void setEnabled(boolean b) { }
        @Override public void sendCommand(byte b) { }
        @Override public void sendCommandText(String s) { }
    };
}
