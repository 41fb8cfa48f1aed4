/*
 * Singleton that opens a USB device matched by vendor and product id, reads packets from its
 * interrupt IN endpoint and sends control transfers to it. Calls follow init, findDevice, open,
 * then send or sendScheduled, because init creates the thread pool, queue and UsbManager that the
 * later steps use. open starts two pool tasks that share a concurrent queue: UsbReadLoop polls the
 * endpoint and enqueues packets whose first byte matches one of three headers, and ReceiveLoop
 * drains the queue into UsbListener.onData. onData is called without a null check, so the listener
 * is set before open.
 */
package com.midera.tqlpenline.b;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * des:USB控制传输管理类.
 */

public class UsbController {
    private UsbDevice device = null;
    private UsbInterface usbInterface;

    private boolean ready = false;
    private UsbEndpoint inEndpoint;
    private static UsbController instance;
    private ExecutorService executor;
    private UsbReadLoop readLoop;
    private ReceiveLoop receiveLoop;
    private UsbDeviceConnection connection;
    /**
     * Hands packets from UsbReadLoop to ReceiveLoop, which run on different pool threads.
     */
    private ConcurrentLinkedQueue queue;
    private UsbManager usbManager;
    //    定时器
    private RepeatTimer sendTimer;
    private UsbListener listener;


    /**
     * 添加监听
     */
    public void setListener(UsbListener listener) {
        this.listener = listener;
    }

    /**
     * step 1 初始化
     */
    public void init(Context context) {
        // Five threads per processor, so 8 cores give 40; the pool is built only once even if init
        // runs again, while the queue and manager are replaced on each call.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        if (executor == null) {
            executor = Executors.newFixedThreadPool(cpuCount * 5);
        }
        queue = new ConcurrentLinkedQueue();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }


    /**
     * step 2 查找USB设备
     */
    public UsbDevice findDevice(int vendorId, int productId) {
        UsbDevice device = null;
        if (usbManager != null) {
            // Every attached device is scanned; if several match, the last one is returned and
            // onDeviceFound fires once per match.
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                if (d != null && d.getVendorId() == vendorId && d.getProductId() == productId) {
                    device = d;
                    if (listener != null) {
                        listener.onDeviceFound();
                    }
                }
            }
        }
        return device;
    }

    /**
     * step 3 打开USB设备
     */
    public void open(UsbDevice device) {
        if (usbManager != null && device != null) {
            // Stops the previous loops and closes the previous connection before this device is
            // opened.
            releaseCurrent();
            // Only interface 0 is used, and its interrupt IN endpoint is located before the
            // connection opens.
            usbInterface = device.getInterface(0);
            if (usbInterface != null) {
                findInEndpoint(usbInterface);
                try {
                    connection = usbManager.openDevice(device);
                    // The true flag force-claims the interface from a kernel driver; an exception
                    // from opening or claiming is printed and the loops are not started.
                    connection.claimInterface(usbInterface, true);
                    startLoops(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * step 3.2 开始循环接收usb回传数据
     */
    private void startLoops(UsbDeviceConnection connection) {
        // Each open builds fresh loop objects, so clearing the flags of old loops does not touch
        // the new ones.
        readLoop = new UsbReadLoop(connection);
        receiveLoop = new ReceiveLoop();
        executor.execute(readLoop);
        executor.execute(receiveLoop);
    }

    private void releaseCurrent() {
        if (readLoop != null) {
            // Clearing running lets each loop exit after its current pass; the connection is
            // closed right after, without waiting for them.
            readLoop.running = false;
        }
        if (receiveLoop != null) {
            receiveLoop.running = false;
        }
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
    }


    private void findInEndpoint(UsbInterface usbInterface) {
        if (usbInterface != null) {
            // If several endpoints qualify the last one is kept; if none do, inEndpoint keeps its
            // earlier value.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                        ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    this.inEndpoint = ep;
                }
            }
        }
    }

    /**
     * step 4 发送控制数据
     */
    public void send(final byte[] data) {
        // Each call runs one transfer as its own pool task, so separate sends may finish in any
        // order.
        executor.execute(new ControlSender(data));
    }

    /**
     * step 4 发送重复控制数据
     */
    public void sendScheduled(final byte[] data) {
        // One timer is reused and scheduled once. Each call replaces the listener, so the task
        // sends the latest data.
        boolean first = sendTimer == null;
        if (first) {
            sendTimer = new RepeatTimer();
        }
        sendTimer.setListener(new RepeatTimer.TickListener() {
            @Override
            public void onTick() {
                synchronized (this) {
                    Log.i("UsbController", "onSchedule: 111111111111111111111");
                    if (connection != null && inEndpoint != null && data != null) {
                        // Same transfer as ControlSender with a 1000 ms timeout; a result of 0 or
                        // less is logged as a failure.
                        int rc = connection.controlTransfer(0x21, 0x09, 0x200, 0x00,
                                data, data.length, 1000);
                        if (rc > 0) {
                            Log.i("UsbController", "发送指令成功");
                        } else {
                            Log.e("UsbController", "发送指令失败");
                        }
                    }
                }
            }
        });

        if (first) {
            // The first tick comes 3000 ms after the first call, then one every 3000 ms, each
            // using the data of the latest call.
            sendTimer.schedule(3000, 3000);
        }
    }


    /**
     * 发送控制数据的线程
     */
    private class ControlSender implements Runnable {
        private byte[] data;

        public ControlSender(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            synchronized (this) {
                // Sends only after open has set a connection and found an IN endpoint; otherwise
                // the data is dropped without a log.
                if (connection != null && inEndpoint != null && data != null) {
                    int rc = connection.controlTransfer(0x21, 0x09, 0x200, 0x00,
                            data, data.length, 1000);
                    if (rc > 0) {
                        Log.i("UsbController", "发送指令成功");
                    } else {
                        Log.e("UsbController", "发送指令失败");
                    }
                }
            }

        }
    }

    private class UsbReadLoop implements Runnable {
        private volatile Boolean running = true;
        private UsbDeviceConnection connection;

        public UsbReadLoop(UsbDeviceConnection connection) {
            this.connection = connection;
        }

        @Override
        public void run() {
            synchronized (this) {
                while (running) {
                    SystemClock.sleep(1);
                    // A new zero-filled buffer each pass, sized to the endpoint's max packet; if
                    // no data is written into it, its first byte stays 0 and it fails the header
                    // test below.
                    byte[] queueIn = new byte[inEndpoint.getMaxPacketSize()];
                    connection.bulkTransfer(inEndpoint, queueIn, queueIn.length, 2000);
                    // Masking turns the signed byte into 0 to 255 so it compares with the hex
                    // headers, e.g. byte -48 becomes 208, which is 0xD0.
                    int head = 0xFF & queueIn[0];
                    if (head == 0xD0 || head == 0xD1 || head == 0xD2) {
                        queue.add(queueIn);
                    }
                }
                Thread.yield();
            }
        }


    }

    private class ReceiveLoop implements Runnable {
        private volatile Boolean running = true;

        @Override
        public void run() {
            synchronized (this) {
                while (running) {
                    // Drains everything queued before the 1 ms sleep, so a burst is delivered in
                    // arrival order with no pause between packets.
                    while (!queue.isEmpty()) {
                        byte[] queueIn = (byte[]) queue.poll();
                        if (queueIn != null) {
                            listener.onData(queueIn);
                        }
                    }

                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public interface UsbListener {
        void onDeviceFound();

        void onData(byte[] data);
    }

    /**
     * Lazily creates the single instance, checking again under the class lock so two first callers
     * do not both construct one.
     */
    public static UsbController getInstance() {
        if (instance == null) {
            synchronized (UsbController.class) {
                if (instance == null) {
                    instance = new UsbController();
                }
            }
        }

        return instance;
    }


}
