/*
 * Drives a Bluetooth LE smart pen: scanning, connecting, enabling its notifications, sending
 * commands and turning the records it streams into Dot callbacks. Command replies are parsed on
 * the BLE callback thread. Online and offline data packets are queued, and a background thread
 * cuts them into 10-byte records for parsePacket. parsePacket decodes position, force, angle and
 * time, holds and filters the first dots of each stroke, and repacks every kept dot into
 * packetBuffer. decodeDot and drawDot then apply sensitivity, tilt compensation and page checks
 * before PenCallback receives the dot. Nearly all state lives in shared fields, so records must
 * arrive in stream order.
 */
package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midera.tqlpencomm.listener.BleConnectListener;
import com.midera.tqlpencomm.listener.BleDataListener;
import com.midera.tqlpencomm.listener.BleDescriptorListener;
import com.midera.tqlpencomm.listener.BleWriteListener;
import com.midera.tqlpencomm.listener.PenCallback;
import com.midera.tqlpencomm.util.FileLogger;
import com.midera.tqlpencomm.util.Logger;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A process-wide singleton obtained through getInstance. It sets itself as the data, write and
 * descriptor listener on the GATT callbacks it creates, so notifications, write results and
 * descriptor results for the connected pen all come back to this object.
 */
public class PenCommAgent implements BleDataListener,
        BleWriteListener, BleDescriptorListener {

    // ── Singleton ───────────────────────────────────────────────────────
    private static PenCommAgent instance;
    /**
     * Root of external storage; the debug hex dumps of online and offline records are written
     * under it.
     */
    private static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    /**
     * When true, each 10-byte record is also written as hex to a file and logDot writes each
     * decoded dot; when false those file writes are skipped.
     */
    private static boolean debugEnabled = false;

    // ── Static config ───────────────────────────────────────────────────
    private static int penType = 1;
    /**
     * Upper-case address of the pen in use, set in onConnectSuccess and cleared by
     * removeConnection; every request method writes to this address.
     */
    private static String connectedMac;
    /**
     * True from the first accepted pressed dot until the next zero-force dot in drawDot. decodeDot
     * also reads it to take a fresh tilt reference at the start of each stroke, and a successful
     * offline upload start clears it.
     */
    private static boolean firstDot = false;
    /**
     * Receiver for all pen events, shared by every use of the singleton because it is static.
     * Several paths call it without a null check, so set it before connecting.
     */
    private static PenCallback callback;

    // ── BLE Scan ────────────────────────────────────────────────────────
    private LeScanner scanner;
    /**
     * Fixed in the constructor: true selects LeScanner, false the older
     * BluetoothAdapter.startLeScan path.
     */
    private boolean useLollipopScan = true;
    /**
     * Listener for the older scan path; scanCallback forwards each result to it.
     */
    private LeScanner.ScanCallback scanListener = null;
    /**
     * Default adapter kept for the older scan path, so stopScan and the timeout runnable stop the
     * same scan that was started.
     */
    private static BluetoothAdapter bluetoothAdapter;

    // ── BLE Connection ──────────────────────────────────────────────────
    private BluetoothGatt gatt;
    /**
     * Registry keyed by upper-case address that holds each device's GATT and callback.
     */
    private GattManager gattManager;
    private Application application;
    /**
     * Created on the first writeData call and reused for all later writes.
     */
    private GattWriter gattWriter;
    /**
     * Set from the high nibble of byte 2 of each record in both record kinds: 0x60, 0x70 and 0x40
     * clear it, and 0x80, 0xA0 and 0xB0 set it. It then selects which of two packetBuffer layouts
     * parsePacket writes for the current dot and decodeDot reads.
     */
    private boolean onlineMode = false;

    // ── Data parsing ────────────────────────────────────────────────────
    private Thread dataThread = null;
    /**
     * Filled on the BLE callback thread by onCharacteristicChanged and emptied by dataLoop. It is
     * cleared on disconnect, connect failure and a successful offline stop, so records from an
     * ended session are not parsed.
     */
    private ConcurrentLinkedQueue<DataPacket> packetQueue = new ConcurrentLinkedQueue<>();
    /**
     * Last OID value read and how many times in a row it has repeated; parseCommand reports an OID
     * only after it repeats.
     */
    private long lastOid = 0L;
    private int oidRepeatCount = 0;
    private static final String TAG = "PenCommAgent";
    /**
     * Every Dot that drawDot passes on goes through this splitter, and each piece it returns
     * reaches the callback. It is reset whenever a connection ends or an offline upload starts.
     */
    private DotSplitter dotSplitter = new DotSplitter();
    /**
     * Used both to format the current time and to parse a reference date for time arithmetic.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // ── Pen status ──────────────────────────────────────────────────────
    private PenStatus penStatus = new PenStatus();
    /**
     * Armed by requestPenStatus (20 and true). The LED reply delivers penStatus and disarms them
     * only while both are set, and setPenTime clears the flag.
     */
    private int statusRetry = 0;
    private Boolean statusRequested = false;

    // ── Sensitivity & offline state ─────────────────────────────────────
    private byte sensitivity = 2;
    /**
     * Number of 10-byte offline records the pen announced. A value of 0 means unknown, which turns
     * off both progress reporting and the completion report.
     */
    private int offlineTotal = 0;
    /**
     * Offline records received so far, compared with offlineTotal to compute the percentage.
     */
    private int offlineProgress = 0;
    /**
     * Set when the pen reports the end of an offline upload and cleared when an upload starts.
     */
    private Boolean offlineFinished = false;

    // ── Angle compensation ──────────────────────────────────────────────
    private double scaleA = 2.9431;
    private int angleOffset = 180;
    /**
     * Divisors that convert scaleA into coordinate units in xOffset and yOffset.
     */
    private double scaleX = 1.524;
    private double scaleY = 1.524;
    /**
     * Angle at which cosValue and sinValue were last computed; decodeDot recomputes them once the
     * pen angle settles far from it.
     */
    private int refAngleA = 0;
    private int spareAngle = 0;
    /**
     * Angle that follows the pen while it changes by less than 10 degrees per dot, used to detect
     * when a new angle has settled.
     */
    private int refAngleB = 0;
    /**
     * Current tilt offsets in coordinate units for x and y, subtracted from every decoded dot.
     */
    private double cosValue;
    private double sinValue;
    /**
     * The offsets split into whole units and hundredths, so they can be subtracted from x and fx
     * separately.
     */
    private int offsetX, offsetXFraction, offsetY, offsetYFraction;

    // ── Pen down state ──────────────────────────────────────────────────
    private boolean penDownSeen = false;
    private int penDownCount = 0;

    // ── Packet transform ────────────────────────────────────────────────
    private byte[] packetBuffer = new byte[62];

    // ── Raw packet decoding ─────────────────────────────────────────────
    private byte savedCounter;
    private int savedCoordX, savedFractionX, savedCoordY, savedFractionY, savedForce, savedAngle;
    private long savedTime;
    /**
     * Absolute base position set by 254 subtype 1 records; 252 records add signed deltas to it to
     * get coordX and coordY.
     */
    private int baseX, baseY, fractionX, fractionY;
    /**
     * Coordinates of the record being parsed. Together with fractionX and fractionY (0 to 127, in
     * 1/128 units) they form the position written into packetBuffer.
     */
    private int coordX, coordY, groupCode;
    /**
     * Page fields decoded from 0xA0 base records. posA and posB become bookId and pageId, and
     * modeId and modeCode travel with every dot.
     */
    private int packedFieldA, packedFieldB;
    private int flagA, subCode, flagB, subCodeHigh;
    private int modeCode, modeId;
    private int indexA, bitsA, indexB, bitsB, posA, posB;
    /**
     * Position of the latest pressed relative record.
     */
    private int lastCoordX, lastCoordY, lastFractionX, lastFractionY;
    private int lastForce;
    /**
     * Label of the stroke stage, copied from the local stroke value just before each dot is handed
     * to processDotPacket.
     */
    private String strokeType;
    /**
     * Time of the current dot in milliseconds. A 254 subtype 2 record sets it outright, and the
     * delta byte of each 252 record advances it.
     */
    private long dotTime = 0L;
    /**
     * Latest offline dot time. A new offline stroke time that falls less than one second before it
     * is moved to just after it.
     */
    private long lastTime = 0L;

    // ── Drawer state ────────────────────────────────────────────────────
    private Dot lastDot = null;
    /**
     * Size of the last step in drawDot and size of the lift step. The two are compared to pull
     * back a pen-up that jumps away.
     */
    private double lastDistance = 1.0;
    private double curDistance = 1.0;
    /**
     * Book and page of the open stroke; pressed dots from another page are dropped.
     */
    private int curPageId = -1;
    private int curBookId = -1;
    /**
     * Selects how decodeDot maps page and cell coordinates. Values 0 and 2 unfold pages into one
     * plane, 2 then folds that plane into other tiles, and any other value leaves the coordinates
     * as read.
     */
    private int coordMode = 1;

    // ── Stroke smoothing state ──────────────────────────────────────────
    private float prevX, prevY, curX, curY, nextX, nextY;
    /**
     * Extrapolated or snapped position, converted back into coordX and fractionX before emission.
     */
    private float smoothX, smoothY;
    /**
     * Position of the stroke's pen-down dot, used to decide whether an unclosed stroke needs a
     * synthetic lift.
     */
    private float downX = 0.0F;
    private float downY = 0.0F;
    /**
     * Move and up dots counted since the last pen-down; the first three are held in dotBuffer.
     */
    private int strokeDotCount = 0;
    /**
     * Counter bytes of the latest move and of the lift dot, used for the step count at pen-up.
     */
    private int lastCounter, upCounter;
    /**
     * Counter bytes of the previous and current move; their difference, with wrap at 247, is
     * counterDelta.
     */
    private int prevCounter, curCounter;
    private int counterDelta;
    /**
     * Turn in degrees at dot 1 of the buffered first dots.
     */
    private int turnAngle;
    /**
     * Set to 1 when the four-point stage drops a sample under its first rule, and cleared
     * otherwise.
     */
    private int strokeMode = 0;
    /**
     * penLifted marks that a pen-up was seen and strokeActive that a pen-down was; together they
     * decide the synthetic lift on the next pen-down.
     */
    private boolean penLifted = false;
    private boolean strokeActive = false;
    /**
     * Set by processFourDots when two tight pairs sit far apart; the next move then decides which
     * pair to drop.
     */
    private boolean pendingReorder = false;

    // ── First dots buffer ───────────────────────────────────────────────
    private Dot[] dotBuffer = new Dot[5];
    private boolean[] dotDropped = new boolean[5];
    /**
     * bufferCount is the number of filled slots. bufferState is 0 while collecting, when no dot is
     * emitted, 1 when the flush must run, and 2 once it has run for this stroke.
     */
    private int bufferCount = 0;
    private int bufferState = 0;
    /**
     * True when a pen-up fell inside the buffered dots, so the buffer checks also correct the lift
     * position and the next point.
     */
    private boolean upInBuffer = false;
    /**
     * Float positions of the buffered dots, filled by processFourDots and processThreeDots.
     */
    private float[] bufferXArr = new float[5];
    private float[] bufferYArr = new float[5];

    // ── Stroke & point tracking ─────────────────────────────────────────
    private float[] sampleXArr = new float[4];
    private float[] sampleYArr = new float[4];
    /**
     * Turn angles at the middle of the three-point and four-point windows.
     */
    private int[] stageAnglesArr = new int[2];
    /**
     * When set in the online layout, the dot held in the saved fields is emitted before the
     * current one, and the flag is then cleared.
     */
    private boolean stageFlagArr = false;
    private int sampleCount;
    /**
     * Turn limit in degrees for the filter, reset on each move from the step length: 60 above 3.2,
     * 45 above 1.6, otherwise 30.
     */
    private int distanceThreshold = 30;
    /**
     * Ratio, speed and turn limits for the move filter and the lift correction. ratioThreshold
     * (8.0) is the gap ratio processFourDots uses to detect two separate pairs.
     */
    private int gapThreshold = 6;
    private int speedThreshold = 10;
    private int turnThreshold = 65;
    private double ratioThreshold = 8.0;

    // ── Time sync ───────────────────────────────────────────────────────
    private boolean timeSyncReady = true;
    private boolean timeSyncPending = true;
    private long timeOffset = 0L;

    // ── Offline upload ──────────────────────────────────────────────────
    private boolean offlineCmdPending = false;

    // ── Main handler ────────────────────────────────────────────────────
    private Handler mainHandler;

    // ── Private constructor ─────────────────────────────────────────────
    private PenCommAgent(Application app) {
        // Keeps the application for the package-manager and context lookups used by the
        // environment checks and by connect.
        application = app;
        useLollipopScan = isLollipopOrLater();
        // The five buffer slots are created once; parsePacket later overwrites their fields
        // instead of replacing them.
        for (int i = 0; i < 5; i++) {
            dotBuffer[i] = new Dot();
        }
        initDecoder();
        mainHandler = new Handler(Looper.getMainLooper());
        // Applies the static penType (1 unless a reply changed it), so the tilt constants are set
        // before any dot arrives.
        setPenModel(penType);
        if (dataThread == null) {
            dataThread = new Thread(dataLoop);
        }
        // The consumer thread starts here, and its loop has no exit, so it runs for the rest of
        // the process.
        dataThread.start();
    }

    /**
     * Lazily creates the single instance under a lock, with a second null check inside. The
     * Application is used only on the first call and is ignored afterwards.
     */
    public static PenCommAgent getInstance(Application app) {
        if (instance == null) {
            synchronized ("PenCommAgent") {
                if (instance == null) {
                    instance = new PenCommAgent(app);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the GATT registry; it is called once, from the constructor.
     */
    private void initDecoder() {
        gattManager = new GattManager();
    }

    // ── Utility helpers ─────────────────────────────────────────────────
    private static boolean isLollipopOrLater(){
        // True on API 21 or later.
        return Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sets the tilt constants for a model code. Example: model 3 gives scaleA 4.3841 and
     * angleOffset 17, while models 1, 2 and any unknown code share 2.9431 and 180.
     */
    private void setPenModel(int model) {
        switch (model) {
            case 0:
                scaleA = 3.3641;
                angleOffset = 17;
                break;
            case 1:
                scaleA = 2.9431;
                angleOffset = 180;
                break;
            case 2:
                scaleA = 2.9431;
                angleOffset = 180;
                break;
            case 3:
                scaleA = 4.3841;
                angleOffset = 17;
                break;
            default:
                scaleA = 2.9431;
                angleOffset = 180;
                break;
        }
    }

    /**
     * Codes 0 to 3 return their own case string and any other code returns Unknown. The result is
     * stored in penStatus.penType and passed to onPenTypeReceived.
     */
    private String penTypeName(int type) {
        switch (type) {
            case 0:  return "";
            case 1:  return "";
            case 2:  return "";
            case 3:  return "";
            default: return "Unknown";
        }
    }

    /**
     * Runs on the BLE callback thread. Command replies are parsed at once. Online and offline data
     * are wrapped in a DataPacket with an online flag and queued, so stroke parsing happens on
     * dataThread in arrival order. A characteristic that matches none of the three is ignored.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();

        if (uuid.equals(GattUuids.ONLINE_DATA)) {
            PenCommAgent.DataPacket pkt = new PenCommAgent.DataPacket();
            pkt.data = value;
            pkt.online = true;
            packetQueue.add(pkt);
        } else if (uuid.equals(GattUuids.COMMAND_NOTIFY)) {
            parseCommand(value);
        } else if (uuid.equals(GattUuids.OFFLINE_DATA)) {
            PenCommAgent.DataPacket pkt = new PenCommAgent.DataPacket();
            pkt.data = value;
            pkt.online = false;
            packetQueue.add(pkt);
        }
    }

    /**
     * Drains every queued packet, then sleeps 1 ms and checks again. Online packets go to
     * handleOnlineData and offline ones to splitOfflineData, one at a time in queue order.
     */
    private Runnable dataLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // The try sits inside the endless outer loop, so an exception is printed and
                // polling resumes. The packet that threw has already been polled and is not
                // retried.
                try {
                    while (true) {
                        synchronized (packetQueue) {
                            while (!packetQueue.isEmpty()) {
                                PenCommAgent.DataPacket pkt = packetQueue.poll();
                                if (pkt != null) {
                                    boolean isOnline = pkt.online;
                                    byte[] data = pkt.data;
                                    if (isOnline) {
                                        handleOnlineData(data);
                                        continue;
                                    }
                                    splitOfflineData(data);
                                }
                            }
                        }
                        // Without this pause the empty-queue loop would spin continuously.
                        Thread.sleep(1L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Cuts an offline payload into 10-byte records, parses each with isOnline false, and reports
     * progress. Example: offlineTotal 500 and offlineProgress 240 with a 20-byte payload give 242,
     * and progress (int)(242/500*100) = 48.
     */
    private synchronized void splitOfflineData(byte[] data) {
        int length = data.length;
        int progress = 0;
        Log.i(TAG,"splitOfflineData length=" + length + ",gProgressNum=" + offlineProgress);
        try {
            // A payload whose length is not a multiple of 10 is logged and dropped whole; the
            // completion check below still runs.
            if (length % 10 == 0) {
                // Progress is counted only while a callback is set and the pen has announced a
                // total, so records received before the count reply do not advance it.
                if (callback != null && offlineTotal > 0) {
                    offlineProgress += (length / 10);
                    progress = (int) ((float) offlineProgress / offlineTotal * 100.0f);
                    // A small fraction truncates to 0 and is raised to 1. A value of 100 is held
                    // back here and sent by the completion block instead.
                    if (progress <= 0) { progress = 1; }
                    if (progress < 100) {
                        callback.onOfflineProgress(progress);
                    }
                }
                // Records are parsed in payload order because each relative record builds on the
                // base and time set by the records before it.
                for (int i = 0; i < length / 10; i++) {
                    byte[] dotData = new byte[10];
                    System.arraycopy(data, i * 10, dotData, 0, 10);
                    parsePacket(dotData, false);
                    if(debugEnabled){
                        String Str0 = Integer.toHexString(dotData[0] & 0xff);
                        String Str1 = Integer.toHexString(dotData[1] & 0xff);
                        String Str2 = Integer.toHexString(dotData[2] & 0xff);
                        String Str3 = Integer.toHexString(dotData[3] & 0xff);
                        String Str4 = Integer.toHexString(dotData[4] & 0xff);
                        String Str5 = Integer.toHexString(dotData[5] & 0xff);
                        String Str6 = Integer.toHexString(dotData[6] & 0xff);
                        String Str7 = Integer.toHexString(dotData[7] & 0xff);
                        String Str8 = Integer.toHexString(dotData[8] & 0xff);
                        String Str9 = Integer.toHexString(dotData[9] & 0xff);
                        String text = Str0 + " " + Str1 + " " + Str2 + " " + Str3 + " " +
                                Str4 + " " + Str5 + " " + Str6 + " " + Str7 + " " + Str8 + " " + Str9;
                        FileLogger.write( "" + text, storageDir, "dataOffline.txt");
                    }
                }
            } else {
                Log.e(TAG,"splitOfflineData: error data");
            }
            // Completion is reported only when the received count equals the announced total
            // exactly.
            if (offlineTotal > 0 && offlineProgress == offlineTotal) {
                // The pause runs on dataThread while this synchronized method holds the agent's
                // monitor. Queued packets and synchronized calls such as removeConnection wait for
                // it.
                Thread.sleep(1000L);
                Log.i(TAG,"offline finish---> gOfflineNum=" + offlineTotal + ",gProgressNum=" + offlineProgress + ",progress=" + progress);
                callback.onOfflineProgress(progress);
                callback.onOfflineFinished(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts an online payload into 10-byte records and parses each with isOnline true; a payload
     * whose length is not a multiple of 10 is dropped without a log. Each record has its own try,
     * so one failing record does not stop the rest, and no progress is counted.
     */
    private synchronized void handleOnlineData(byte[] data) {
        int length = data.length;
        if (length % 10 != 0) {
            return;
        }
        for (int i = 0; i < length / 10; i++) {
            byte[] dotData = new byte[10];
            System.arraycopy(data, i * 10, dotData, 0, 10);
            try {
                parsePacket(dotData, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (debugEnabled){
                String hex0 = Integer.toHexString(dotData[0] & 0xff);
                String hex1 = Integer.toHexString(dotData[1] & 0xff);
                String hex2 = Integer.toHexString(dotData[2] & 0xff);
                String hex3 = Integer.toHexString(dotData[3] & 0xff);
                String hex4 = Integer.toHexString(dotData[4] & 0xff);
                String hex5 = Integer.toHexString(dotData[5] & 0xff);
                String hex6 = Integer.toHexString(dotData[6] & 0xff);
                String hex7 = Integer.toHexString(dotData[7] & 0xff);
                String hex8 = Integer.toHexString(dotData[8] & 0xff);
                String hex9 = Integer.toHexString(dotData[9] & 0xff);
                String text = hex0 + " " + hex1 + " " + hex2 + " " + hex3 + " " +
                        hex4 + " " + hex5 + " " + hex6 + " " + hex7 + " " + hex8 + " " + hex9;
                FileLogger.write( text, storageDir, "dataOnline.txt");
            }
        }
    }

    // ── Packet router ───────────────────────────────────────────────────
    private void parsePacket(byte[] data, Boolean isOnline) {
        // Decodes one 10-byte record, and byte 0 picks the kind. A 252 record carries a time delta
        // and a dot relative to the base. A 254 record with low nibble 1 in byte 1 sets a new base
        // and page fields, and one with low nibble 2 starts a stroke's timing. The high nibble of
        // byte 2 picks the sub-layout. Only when shouldDecode ends true does the record go through
        // the stroke stage, the first-dots buffer and repacking for decodeDot.
        Dot dot = new Dot();
        boolean shouldDecode = false;
        byte counter = 0;
        short force = 0;
        short angle = 0;
        String stroke = "";

        // Masking with 0xff compares the byte as 0 to 255, so 252 and 254 can match.
        switch (data[0] & 0xff) {
            case 252:
                shouldDecode = true;
                // Casting back to byte makes the delta signed: 0x05 advances dotTime by 5 and 0xFB
                // moves it back by 5.
                byte deltaTime = (byte) (data[1] & 0xff);
                dotTime += (long) deltaTime;
                // Offline, lastTime follows each record so the next stroke start can be kept after
                // it.
                if (!isOnline) {
                    lastTime = dotTime;
                }
                // Relative dot: bit 2 of byte 2 is the sign of the x delta, whose 8 bits are the
                // two low bits of byte 2 and the top six of byte 3. Example: byte 2 0x65 and byte
                // 3 0x08 give (1 << 6) + 2 = 66, so coordX = baseX + 66.
                if ((data[2] & 0xF0) == 0x60) {
                    onlineMode = false;
                    if ((data[2] & 0x04) == 0x04) {
                        coordX = baseX + ((data[2] & 0x03) << 6) + ((data[3] & 0xFC) >> 2);
                    } else if ((data[2] & 0x04) == 0x00) {
                        coordX = baseX - (((data[2] & 0x03) << 6) + ((data[3] & 0xFC) >> 2));
                    }
                    // The 7-bit fraction (0 to 127) comes from the two low bits of byte 3 and the
                    // top five of byte 4; y follows the same pattern one byte later.
                    fractionX = ((data[3] & 0x03) << 5) + ((data[4] & 0xf8) >> 3);
                    if ((data[4] & 0x04) == 0x04) {
                        coordY = baseY + ((data[4] & 0x03) << 6) + ((data[5] & 0xFC) >> 2);
                    } else if ((data[4] & 0x04) == 0x00) {
                        coordY = baseY - (((data[4] & 0x03) << 6) + ((data[5] & 0xFC) >> 2));
                    }
                    fractionY = ((data[5] & 0x03) << 5) + ((data[6] & 0xf8) >> 3);
                    // Angle is 9 bits (0 to 511) from byte 6 and the top of byte 7; force is 10
                    // bits (0 to 1023) from the low two bits of byte 7 and all of byte 8.
                    angle = (short) (((data[6] & 7) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    counter = data[9];
                    // Zero force is a lift. Only the first one after the stroke start is kept, and
                    // later ones are skipped until a 254 subtype 2 record clears penDownSeen.
                    if (force == 0) {
                        if (!penDownSeen) {
                            penDownSeen = true;
                            penDownCount = 3;
                            stroke = "";
                            shouldDecode = true;
                        } else {
                            stroke = "";
                            shouldDecode = false;
                        }
                    } else {
                        lastCoordX = coordX;
                        lastCoordY = coordY;
                        lastFractionX = fractionX;
                        lastFractionY = fractionY;
                        stroke = "";
                        shouldDecode = true;
                    }
                } else if ((data[2] & 0xF0) == 0x70) {
                    onlineMode = false;
                    counter = data[9];
                    angle = (short) (((data[6] & 7) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    if (force > 0) {
                        stroke = "";
                        shouldDecode = false;
                    } else if (force == 0) {
                        if (!penDownSeen) {
                            penDownSeen = true;
                            penDownCount = 3;
                            smoothX = 2.0F * curX - prevX;
                            smoothY = 2.0F * curY - prevY;
                            // Converts the float into whole units and a 1/128 fraction by way of
                            // hundredths. Example: 12.25 gives 1225, so coordX is 12 and fractionX
                            // is 25 * 128 / 100 = 32.
                            int scaledX = (int) (smoothX * 100.0F);
                            coordX = scaledX / 100;
                            fractionX = (scaledX % 100) * 128 / 100;
                            int scaledY = (int) (smoothY * 100.0F);
                            coordY = scaledY / 100;
                            fractionY = (scaledY % 100) * 128 / 100;
                            stroke = "";
                            shouldDecode = true;
                        } else {
                            stroke = "";
                            shouldDecode = false;
                        }
                    } else {
                        stroke = "";
                        shouldDecode = true;
                    }
                } else if ((data[2] & 0xF0) == 0x40) {
                    onlineMode = false;
                    stroke = "";
                    shouldDecode = true;
                } else if ((data[2] & 0xF0) == 0x80) {
                    onlineMode = true;
                    stroke = "";
                    shouldDecode = true;
                } else if ((data[2] & 0xF0) == 0xA0) {
                    onlineMode = true;
                    if ((data[2] & 0x04) == 0x04) {
                        coordX = baseX + ((data[2] & 0x03) << 6) + ((data[3] & 0xFC) >> 2);
                    } else if ((data[2] & 0x04) == 0x00) {
                        coordX = baseX - (((data[2] & 0x03) << 6) + ((data[3] & 0xFC) >> 2));
                    }
                    fractionX = ((data[3] & 0x03) << 5) + ((data[4] & 0xf8) >> 3);
                    if ((data[4] & 0x04) == 0x04) {
                        coordY = baseY + ((data[4] & 0x03) << 6) + ((data[5] & 0xFC) >> 2);
                    } else if ((data[4] & 0x04) == 0x00) {
                        coordY = baseY - (((data[4] & 0x03) << 6) + ((data[5] & 0xFC) >> 2));
                    }
                    fractionY = ((data[5] & 0x03) << 5) + ((data[6] & 0xf8) >> 3);
                    angle = (short) (((data[6] & 7) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    counter = data[9];
                    if (strokeType == "" && force > 0) {
                        return;
                    }
                    if (force == 0) {
                        if (!penDownSeen) {
                            penDownSeen = true;
                            penDownCount = 3;
                            stroke = "";
                            shouldDecode = true;
                        } else {
                            stroke = "";
                            shouldDecode = false;
                        }
                    } else {
                        lastCoordX = coordX;
                        lastCoordY = coordY;
                        lastFractionX = fractionX;
                        lastFractionY = fractionY;
                        stroke = "";
                        shouldDecode = true;
                    }
                } else if ((data[2] & 0xF0) == 0xB0) {
                    onlineMode = true;
                    counter = data[9];
                    angle = (short) (((data[6] & 7) << 6) + ((data[7] & 0xfc) >> 2));
                    force = (short) (((data[7] & 3) << 8) + (data[8] & 0xff));
                    if (force > 0) {
                        stroke = "";
                        shouldDecode = false;
                    } else if (force == 0) {
                        if (!penDownSeen && penDownCount == 2) {
                            penDownSeen = true;
                            penDownCount = 3;
                            smoothX = curX;
                            smoothY = curY;
                            int scaledX = (int) (smoothX * 100.0F);
                            coordX = scaledX / 100;
                            fractionX = (scaledX % 100) * 128 / 100;
                            int scaledY = (int) (smoothY * 100.0F);
                            coordY = scaledY / 100;
                            fractionY = (scaledY % 100) * 128 / 100;
                            stroke = "";
                            shouldDecode = true;
                        } else {
                            penDownCount++;
                            stroke = "";
                            shouldDecode = false;
                        }
                    } else {
                        stroke = "";
                        shouldDecode = true;
                    }
                }
                break;
            // The low nibble of byte 1 picks the subtype; any subtype other than 1 or 2 is
            // ignored.
            case 254:
                switch (data[1] & 0xf) {
                    case 1:
                        shouldDecode = true;
                        // The high nibble is kept in groupCode.
                        groupCode = (data[1] & 0xf0) >> 4;
                        // Base record: x is 14 bits from bytes 4 and 5 with its 7-bit fraction
                        // from byte 6, and y is 14 bits from bytes 8 and 9. Only the top two bits
                        // of fractionY come from byte 9; the subtype 2 record adds the low five.
                        // Base records emit no dot.
                        if ((data[2] & 0xF0) == 0x60) {
                            onlineMode = false;
                            baseX = ((data[4] & 0x3f) << 8) + (data[5] & 0xff);
                            fractionX = (data[6] & 0xfe) >> 1;
                            baseY = ((data[8] & 0xff) << 6) + ((data[9] & 0xfc) >> 2);
                            fractionY = (data[9] & 0x03) << 5;
                            coordX = baseX;
                            coordY = baseY;
                            stroke = "";
                            shouldDecode = false;
                        } else if ((data[2] & 0xF0) == 0x40) {
                            onlineMode = false;
                            stroke = "";
                            shouldDecode = true;
                        } else if ((data[2] & 0xF0) == 0x80) {
                            onlineMode = true;
                            stroke = "";
                            shouldDecode = true;
                        } else if ((data[2] & 0xF0) == 0xA0) {
                            // Page-addressed base: flagA and flagB form modeId (flagB*2 + flagA, 0
                            // to 3). modeId picks how bits are shared between the page fields and
                            // the base coordinates. modeCode is two nibbles, 0 to 255.
                            onlineMode = true;
                            packedFieldA = ((data[3] & 0x7f) << 16) + ((data[4] & 0xff) << 8) + (data[5] & 0xff);
                            packedFieldB = ((data[6] & 0x01) << 22) + ((data[7] & 0xff) << 14) + ((data[8] & 0xff) << 6)
                                    + ((data[9] & 0xfc) >> 2);
                            flagA = (data[3] & 0x40) >> 6;
                            flagB = (data[6] & 0x01);
                            subCode = (data[3] & 0x3c) >> 2;
                            subCodeHigh = (data[7] & 0xf0) >> 4;
                            modeCode = subCodeHigh * 16 + subCode;
                            modeId = flagB * 2 + flagA;
                            switch (modeId) {
                                case 0:
                                case 1:
                                case 2:
                                    // Modes 0 to 2: posA is 10 bits (bitsA*32 + indexA), posB is 8
                                    // bits (bitsB*16 + indexB), and each base coordinate is 9
                                    // bits. Example: bitsA 2 and indexA 3 give posA 67.
                                    indexA = ((data[3] & 0x03) << 3) + ((data[4] & 0xe0) >> 5);
                                    bitsA = ((data[7] & 0x0f) << 1) + ((data[8] & 0x80) >> 7);
                                    indexB = (data[4] & 0x1e) >> 1;
                                    bitsB = (data[8] & 0x78) >> 3;
                                    posA = bitsA * 32 + indexA;
                                    posB = bitsB * 16 + indexB;
                                    baseX = ((data[4] & 0x01) << 8) + (data[5] & 0xff);
                                    baseY = ((data[8] & 0x07) << 6) + ((data[9] & 0xfc) >> 2);
                                    break;
                                case 3:
                                    // Mode 3 keeps fewer page bits and more coordinate bits: posA
                                    // is 4 bits (bitsA*4 + indexA), posB is 8 bits, and each base
                                    // coordinate is 12 bits.
                                    indexA = (data[3] & 0x03);
                                    bitsA = (data[7] & 0x0c) >> 2;
                                    indexB = (data[4] & 0xf0) >> 4;
                                    bitsB = ((data[7] & 0x03) << 2) + ((data[8] & 0xc0) >> 6);
                                    posA = bitsA * 4 + indexA;
                                    posB = bitsB * 16 + indexB;
                                    baseX = ((data[4] & 0x0f) << 8) + (data[5] & 0xff);
                                    baseY = ((data[8] & 0x3f) << 6) + ((data[9] & 0xfc) >> 2);
                                    break;
                                default:
                                    break;
                            }
                            fractionX = (data[6] & 0xfe) >> 1;
                            fractionY = (data[9] & 0x03) << 5;
                            coordX = baseX;
                            coordY = baseY;
                            stroke = "";
                            shouldDecode = false;
                        }
                        break;
                    // Stroke start: completes fractionY with the top five bits of byte 2, reads
                    // angle, force and counter from bytes 2 to 5, and clears the per-stroke
                    // pen-down state.
                    case 2:
                        fractionY += (data[2] & 0xf8) >> 3;
                        angle = (short) (((data[2] & 7) << 6) + ((data[3] & 0xfc) >> 2));
                        force = (short) (((data[3] & 3) << 8) + (data[4] & 0xff));
                        counter = data[5];
                        strokeType = "";
                        penDownSeen = false;
                        penDownCount = 0;
                        if (isOnline) {
                            try {
                                // Online, dotTime is the current clock measured from the reference
                                // date that timeFormat parses. If that parse throws, the exception
                                // is printed and dotTime keeps the raw clock value.
                                dotTime = System.currentTimeMillis();
                                Date baseDate = timeFormat.parse("");
                                dotTime -= baseDate.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Offline, bytes 6 to 9 are a 32-bit little-endian count of seconds,
                            // turned into milliseconds and shifted by timeOffset. Example: 0x10,
                            // 0, 0, 0 gives 16000 + timeOffset.
                            dotTime = (data[6] & 0xff) + (data[7] << 8 & 0xff00) + (data[8] << 16 & 0xff0000)
                                    + (data[9] << 24 & ~0xffffff);
                            dotTime = dotTime * 1000L + timeOffset;
                            // Keeps offline times increasing: a time at or before lastTime but
                            // less than one second earlier moves to lastTime + 8. Example:
                            // lastTime 50000 and dotTime 49500 give 50008, while a time two
                            // seconds earlier stays as it is.
                            if (dotTime <= lastTime && lastTime - dotTime < 1000L) {
                                dotTime = lastTime + 8L;
                            }
                        }
                        shouldDecode = true;
                        stroke = "";
                        break;
                    default:
                        shouldDecode = false;
                        break;
                }
                break;
            default:
                break;
        }
        if (shouldDecode) {
            dot.counter = counter & 0xff;
            dot.modeId = modeId;
            dot.modeCode = modeCode;
            dot.bookId = posA;
            dot.pageId = posB;
            dot.x = coordX;
            dot.fx = fractionX * 100 / 128;
            dot.y = coordY;
            dot.fy = fractionY * 100 / 128;
            dot.force = force;
            dot.angle = angle;
            // The stage label picks the per-dot work. Pen Down restarts the stroke state, Pen Move
            // filters and buffers, and Pen Up corrects the lift position; any other label goes
            // straight to emission.
            switch (stroke) {
                case "Pen Down": {
                    strokeDotCount = 0;
                    prevCounter = -1;
                    curCounter = counter & 0xff;
                    lastCounter = counter & 0xff;
                    // The previous stroke may have had no pen-up while its last point stayed
                    // within 120 units of its start on both axes. In that case the last repacked
                    // dot is re-sent first, with bytes 11 and 12 (force in the online layout)
                    // cleared and its counter byte advanced.
                    if (strokeActive && !penLifted && Math.abs(downX - curX) < 120.0F && Math.abs(downY - curY) < 120.0F) {
                        packetBuffer[11] = 0;
                        packetBuffer[12] = 0;
                        packetBuffer[0]++;
                        if (packetBuffer[0] > 246) {
                            packetBuffer[0] = 0;
                        }
                        processDotPacket(packetBuffer, isOnline, Boolean.valueOf(onlineMode));
                    }
                    // Restarts the first-dots buffer with this dot in slot 0, storing raw 1/128
                    // fractions.
                    bufferCount = 0;
                    bufferState = 0;
                    upInBuffer = false;
                    for (int i = 0; i < 5; i++) {
                        dotDropped[i] = false;
                    }
                    dotBuffer[0].counter = counter & 0xff;
                    dotBuffer[0].x = coordX;
                    dotBuffer[0].fx = fractionX;
                    dotBuffer[0].y = coordY;
                    dotBuffer[0].fy = fractionY;
                    dotBuffer[0].force = force;
                    dotBuffer[0].angle = angle;
                    dotBuffer[0].timestamp = dotTime;
                    bufferCount++;
                    strokeActive = true;
                    penLifted = false;
                    // Float positions add fraction/128. Example: coordX 100 with fractionX 64
                    // gives 100.5.
                    curX = coordX + fractionX / 128.0F;
                    curY = coordY + fractionY / 128.0F;
                    prevX = curX;
                    prevY = curY;
                    downX = curX;
                    downY = curY;
                    // The filter window restarts with this single point.
                    sampleCount = 1;
                    stageFlagArr = false;
                    sampleXArr[sampleCount - 1] = curX;
                    sampleYArr[sampleCount - 1] = curY;
                    strokeType = "";
                    pendingReorder = false;
                    break;
                }
                case "Pen Move": {
                    prevX = curX;
                    prevY = curY;
                    curX = coordX + fractionX / 128.0F;
                    curY = coordY + fractionY / 128.0F;
                    // Straight-line length of this move, used to pick distanceThreshold and by
                    // later tests.
                    double moveDistance = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                    strokeDotCount++;
                    lastCounter = counter & 0xff;
                    prevCounter = curCounter;
                    curCounter = counter & 0xff;
                    // counters wrap around at 247
                    if (curCounter > prevCounter) {
                        // Example: previous 245 and current 2 give 2 + 247 - 245 = 4. Equal
                        // counters fall to this branch and give 247.
                        counterDelta = curCounter - prevCounter;
                    } else {
                        counterDelta = curCounter + 247 - prevCounter;
                    }
                    // A zero step is replaced by 1e-06 so later comparisons see a positive length.
                    if (moveDistance == 0.0) {
                        moveDistance = 1e-06;
                    }
                    if (moveDistance > 3.2) {
                        distanceThreshold = 60;
                    } else if (moveDistance > 1.6) {
                        distanceThreshold = 45;
                    } else {
                        distanceThreshold = 30;
                    }
                    // Resolves the two-pair case flagged by processFourDots. If this step is
                    // longer than the distance to the second window point, slots 2 and 3 are
                    // dropped and the window resumes from its first two points. Otherwise slots 0
                    // and 1 are dropped and the window resumes from the later pair.
                    if (pendingReorder) {
                        pendingReorder = false;
                        float refX = sampleXArr[1];
                        float refY = sampleYArr[1];
                        if (moveDistance > Math.sqrt((curX - refX) * (curX - refX) + (curY - refY) * (curY - refY))) {
                            dotDropped[2] = true;
                            dotDropped[3] = true;
                            sampleCount = 3;
                            prevX = sampleXArr[0];
                            prevY = sampleYArr[0];
                            curX = sampleXArr[1];
                            curY = sampleYArr[1];
                        } else {
                            dotDropped[0] = true;
                            dotDropped[1] = true;
                            sampleXArr[0] = sampleXArr[2];
                            sampleYArr[0] = sampleYArr[2];
                            sampleXArr[1] = sampleXArr[3];
                            sampleYArr[1] = sampleYArr[3];
                            sampleCount = 3;
                            prevX = sampleXArr[0];
                            prevY = sampleYArr[0];
                            curX = sampleXArr[1];
                            curY = sampleYArr[1];
                        }
                    }
                    sampleCount++;
                    sampleXArr[sampleCount - 1] = curX;
                    sampleYArr[sampleCount - 1] = curY;
                    // The first three moves are stored in slots 1 to 3, and nothing is emitted
                    // until four dots are held. The fourth runs processFourDots and sets
                    // bufferState 1, so the flush below emits the kept slots.
                    if (strokeDotCount <= 3) {
                        dotBuffer[strokeDotCount].counter = counter & 0xff;
                        dotBuffer[strokeDotCount].x = coordX;
                        dotBuffer[strokeDotCount].fx = fractionX;
                        dotBuffer[strokeDotCount].y = coordY;
                        dotBuffer[strokeDotCount].fy = fractionY;
                        dotBuffer[strokeDotCount].force = force;
                        dotBuffer[strokeDotCount].angle = angle;
                        dotBuffer[strokeDotCount].timestamp = dotTime;
                        bufferCount++;
                        if (bufferCount != 4) {
                            return;
                        }
                        upInBuffer = false;
                        bufferState = 1;
                        processFourDots();
                        // Slot 3 is this same dot, which the normal emission below sends, so the
                        // flush skips it.
                        dotDropped[3] = true;
                        // When a reorder is pending nothing is emitted now. bufferState stays 1
                        // and the flush runs with the next dot.
                        if (pendingReorder) {
                            return;
                        }
                    }

                    // Runs the filter when the window holds three points after the buffered dots
                    // and the step exceeds 1.5, or whenever it holds four; the && binds before the
                    // ||.
                    if (sampleCount > 2 && strokeDotCount >= 3 && moveDistance > 1.5 || sampleCount == 4) {
                        if (sampleCount == 3) {
                            // Three-point stage: the turn at the middle point, firstLen as the
                            // first segment, speed as the second segment per counter step, and
                            // ratio = speed / firstLen. Example: firstLen 0.5 and a 12-unit step
                            // over one count give ratio 24.
                            stageAnglesArr[0] = angleDiff(angleBetween(sampleXArr[0], sampleYArr[0], sampleXArr[1], sampleYArr[1]),
                                    angleBetween(sampleXArr[1], sampleYArr[1], sampleXArr[2], sampleYArr[2]));
                            double firstLen = Math.sqrt((sampleXArr[1] - sampleXArr[0]) * (sampleXArr[1] - sampleXArr[0])
                                    + (sampleYArr[1] - sampleYArr[0]) * (sampleYArr[1] - sampleYArr[0]));
                            if (firstLen == 0.0) {
                                firstLen = 1e-06;
                            }
                            double speed = Math.sqrt((sampleXArr[2] - sampleXArr[1]) * (sampleXArr[2] - sampleXArr[1])
                                    + (sampleYArr[2] - sampleYArr[1]) * (sampleYArr[2] - sampleYArr[1])) / counterDelta;
                            if (speed == 0.0) {
                                speed = 1e-06;
                            }
                            double ratio = speed / firstLen;
                            // This rule and the next two catch a jump that is large relative to
                            // the previous segment, and that dot is not emitted. prev and cur go
                            // back to the first two window points, and the window shifts so the
                            // new point stays as its second sample for the next test.
                            if (ratio > 60.0 && firstLen > 1e-06 && stageAnglesArr[0] >= 20 || ratio > 2E06 && firstLen >= 1e-06) {
                                prevX = sampleXArr[0];
                                prevY = sampleYArr[0];
                                curX = sampleXArr[1];
                                curY = sampleYArr[1];
                                sampleXArr[0] = sampleXArr[1];
                                sampleYArr[0] = sampleYArr[1];
                                sampleXArr[1] = sampleXArr[2];
                                sampleYArr[1] = sampleYArr[2];
                                sampleCount = 2;
                                return;
                            }
                            if (ratio > 15.0 && firstLen > 0.1 && stageAnglesArr[0] >= 150
                                    || ratio > 30.0 && firstLen > 0.05 && stageAnglesArr[0] >= 150) {
                                prevX = sampleXArr[0];
                                prevY = sampleYArr[0];
                                curX = sampleXArr[1];
                                curY = sampleYArr[1];
                                sampleXArr[0] = sampleXArr[1];
                                sampleYArr[0] = sampleYArr[1];
                                sampleXArr[1] = sampleXArr[2];
                                sampleYArr[1] = sampleYArr[2];
                                sampleCount = 2;
                                return;
                            }
                            if (ratio > 20.0 && firstLen > 0.1 || ratio > 40.0 && firstLen > 0.05) {
                                prevX = sampleXArr[0];
                                prevY = sampleYArr[0];
                                curX = sampleXArr[1];
                                curY = sampleYArr[1];
                                sampleXArr[0] = sampleXArr[1];
                                sampleYArr[0] = sampleYArr[1];
                                sampleXArr[1] = sampleXArr[2];
                                sampleYArr[1] = sampleYArr[2];
                                sampleCount = 2;
                                return;
                            }
                            // Small turn. When both ratio and speed reach their limits, the window
                            // and cur move to the extrapolation 2*s1 - s0, and this dot is not
                            // emitted. Example: s0 = 0 and s1 = 1 give 2.
                            if (stageAnglesArr[0] < distanceThreshold) {
                                if (!(ratio < gapThreshold) && !(speed < speedThreshold)) {
                                    sampleCount = 2;
                                    sampleXArr[2] = 2.0F * sampleXArr[1] - sampleXArr[0];
                                    sampleYArr[2] = 2.0F * sampleYArr[1] - sampleYArr[0];
                                    sampleXArr[0] = sampleXArr[1];
                                    sampleYArr[0] = sampleYArr[1];
                                    sampleXArr[1] = sampleXArr[2];
                                    sampleYArr[1] = sampleYArr[2];
                                    curX = sampleXArr[1];
                                    curY = sampleYArr[1];
                                    return;
                                }
                                if (ratio > gapThreshold * 2 && firstLen > 0.1) {
                                    sampleCount = 2;
                                    sampleXArr[2] = 2.0F * sampleXArr[1] - sampleXArr[0];
                                    sampleYArr[2] = 2.0F * sampleYArr[1] - sampleYArr[0];
                                    sampleXArr[0] = sampleXArr[1];
                                    sampleYArr[0] = sampleYArr[1];
                                    sampleXArr[1] = sampleXArr[2];
                                    sampleYArr[1] = sampleYArr[2];
                                    curX = sampleXArr[1];
                                    curY = sampleYArr[1];
                                    return;
                                }
                                // In a middle band the dot is held in the saved fields instead of
                                // being emitted; a later stage that sets stageFlagArr sends it.
                                if (ratio <= gapThreshold && ratio >= 1.0 && firstLen > 0.3 || ratio > gapThreshold) {
                                    savedCounter = counter;
                                    savedCoordX = coordX;
                                    savedFractionX = fractionX;
                                    savedCoordY = coordY;
                                    savedFractionY = fractionY;
                                    savedForce = force;
                                    savedAngle = angle;
                                    savedTime = dotTime;
                                    return;
                                }
                                // Otherwise the window slides by one and the dot goes on to
                                // emission.
                                sampleXArr[0] = sampleXArr[1];
                                sampleYArr[0] = sampleYArr[1];
                                sampleXArr[1] = sampleXArr[2];
                                sampleYArr[1] = sampleYArr[2];
                                sampleCount = 2;
                                break;
                            }
                            // Turn at or above the limit: the same extrapolation applies when
                            // ratio times counterDelta and speed both reach their limits;
                            // otherwise the dot is held.
                            if (!(counterDelta * ratio < gapThreshold) && !(speed < speedThreshold)) {
                                sampleCount = 2;
                                sampleXArr[2] = 2.0F * sampleXArr[1] - sampleXArr[0];
                                sampleYArr[2] = 2.0F * sampleYArr[1] - sampleYArr[0];
                                sampleXArr[0] = sampleXArr[1];
                                sampleYArr[0] = sampleYArr[1];
                                sampleXArr[1] = sampleXArr[2];
                                sampleYArr[1] = sampleYArr[2];
                                curX = sampleXArr[1];
                                curY = sampleYArr[1];
                                return;
                            }
                            savedCounter = counter;
                            savedCoordX = coordX;
                            savedFractionX = fractionX;
                            savedCoordY = coordY;
                            savedFractionY = fractionY;
                            savedForce = force;
                            savedAngle = angle;
                            savedTime = dotTime;
                            return;
                        }
                        // Four-point stage at sample 2. Each rule that sets sampleCount to 3 and
                        // returns discards the newest sample, which the next move overwrites, and
                        // emits nothing. strokeMode records whether the first rule fired.
                        if (sampleCount == 4) {
                            stageAnglesArr[1] = angleDiff(angleBetween(sampleXArr[1], sampleYArr[1], sampleXArr[2], sampleYArr[2]),
                                    angleBetween(sampleXArr[2], sampleYArr[2], sampleXArr[3], sampleYArr[3]));
                            double firstLen = Math.sqrt((sampleXArr[2] - sampleXArr[1]) * (sampleXArr[2] - sampleXArr[1])
                                    + (sampleYArr[2] - sampleYArr[1]) * (sampleYArr[2] - sampleYArr[1]));
                            if (firstLen == 0.0) {
                                firstLen = 1e-06;
                            }
                            double speed = Math.sqrt((sampleXArr[3] - sampleXArr[2]) * (sampleXArr[3] - sampleXArr[2])
                                    + (sampleYArr[3] - sampleYArr[2]) * (sampleYArr[3] - sampleYArr[2])) / counterDelta;
                            if (speed == 0.0) {
                                speed = 1e-06;
                            }
                            double ratio = speed / firstLen;
                            if (ratio > 60.0 && firstLen > 1e-06 && stageAnglesArr[1] >= 20 || ratio > 2E06 && firstLen >= 1e-06
                                    || ratio > 12.0 && firstLen >= 0.1 && stageAnglesArr[1] >= 60) {
                                sampleCount = 3;
                                strokeMode = 1;
                                return;
                            }
                            strokeMode = 0;
                            if (ratio > 15.0 && firstLen > 0.1 && stageAnglesArr[1] >= 150
                                    || ratio > 30.0 && firstLen > 0.05 && stageAnglesArr[1] >= 150) {
                                sampleCount = 3;
                                return;
                            }
                            if (ratio > 20.0 && firstLen > 0.1 || ratio > 40.0 && firstLen > 0.05) {
                                sampleCount = 3;
                                return;
                            }
                            // Sharp turn with low ratio and speed: sample 2 is replaced by the
                            // extrapolation 2*s1 - s0, the window keeps it and the newest point,
                            // and the dot is emitted.
                            if (stageAnglesArr[1] >= distanceThreshold) {
                                double scaledRatio = ratio * counterDelta;
                                if (!(scaledRatio < gapThreshold) && !(speed < speedThreshold)) {
                                    sampleCount = 3;
                                    return;
                                }
                                if (scaledRatio > gapThreshold * 2 && firstLen > 0.1) {
                                    sampleCount = 3;
                                    return;
                                }
                                stageFlagArr = false;
                                sampleXArr[2] = 2.0F * sampleXArr[1] - sampleXArr[0];
                                sampleYArr[2] = 2.0F * sampleYArr[1] - sampleYArr[0];
                                sampleXArr[0] = sampleXArr[2];
                                sampleYArr[0] = sampleYArr[2];
                                sampleXArr[1] = sampleXArr[3];
                                sampleYArr[1] = sampleYArr[3];
                                sampleCount = 2;
                                break;
                            }
                            // Gentle turn but fast: the newest sample is discarded.
                            if (!(ratio < gapThreshold) && !(speed < speedThreshold)) {
                                sampleCount = 3;
                                return;
                            }
                            // Otherwise the window keeps its last two points and stageFlagArr is
                            // set, so a held dot is sent before this one.
                            sampleXArr[0] = sampleXArr[2];
                            sampleYArr[0] = sampleYArr[2];
                            sampleXArr[1] = sampleXArr[3];
                            sampleYArr[1] = sampleYArr[3];
                            stageFlagArr = true;
                            sampleCount = 2;
                        }
                        break;
                    }
                    // A three-point window that skipped the filter slides to keep its last two
                    // points.
                    if (sampleCount == 3) {
                        sampleXArr[0] = sampleXArr[1];
                        sampleYArr[0] = sampleYArr[1];
                        sampleXArr[1] = sampleXArr[2];
                        sampleYArr[1] = sampleYArr[2];
                        sampleCount = 2;
                    }
                    break;
                }
                // Lift directly after the pen-down: only slot 0 is filled, so the flush emits the
                // pen-down dot and the lift follows as the current dot.
                case "Pen Up": {
                    strokeDotCount++;
                    if (strokeDotCount == 1) {
                        penLifted = true;
                        bufferState = 1;
                        dotDropped[2] = true;
                        dotDropped[3] = true;
                        break;
                    }
                    // Lift as the second or third dot: it joins the buffer. Three held dots go to
                    // processThreeDots and four to processFourDots, and with upInBuffer set either
                    // one may also rewrite the lift position.
                    if (strokeDotCount <= 3) {
                        penLifted = true;
                        dotBuffer[strokeDotCount].counter = counter & 0xff;
                        dotBuffer[strokeDotCount].x = coordX;
                        dotBuffer[strokeDotCount].fx = fractionX;
                        dotBuffer[strokeDotCount].y = coordY;
                        dotBuffer[strokeDotCount].fy = fractionY;
                        dotBuffer[strokeDotCount].force = force;
                        dotBuffer[strokeDotCount].angle = angle;
                        dotBuffer[strokeDotCount].timestamp = dotTime;
                        bufferState = 1;
                        upInBuffer = true;
                        bufferCount++;
                        if (bufferCount == 3) {
                            processThreeDots();
                        } else if (bufferCount == 4) {
                            processFourDots();
                        }
                        dotDropped[3] = true;
                        break;
                    }
                    // Later lift: nextX and nextY hold the lift point. When the window has three
                    // points and the lift is more than 1.5 away, the turn at sample 2 is checked
                    // with the lift as the fourth point.
                    penLifted = true;
                    upCounter = counter & 0xff;
                    nextX = coordX + fractionX / 128.0F;
                    nextY = coordY + fractionY / 128.0F;
                    double upDistance = Math.sqrt((nextX - curX) * (nextX - curX) + (nextY - curY) * (nextY - curY));
                    if (sampleCount == 3 && upDistance > 1.5) {
                        sampleXArr[3] = nextX;
                        sampleYArr[3] = nextY;
                        stageAnglesArr[1] = angleDiff(angleBetween(sampleXArr[1], sampleYArr[1], sampleXArr[2], sampleYArr[2]),
                                angleBetween(sampleXArr[2], sampleYArr[2], sampleXArr[3], sampleYArr[3]));
                        // A sharp turn moves prev and cur back to samples 0 and 1, and the window
                        // keeps sample 1 and the lift. A gentle turn keeps sample 2 and the lift
                        // and sets stageFlagArr, so a held dot is sent first.
                        if (stageAnglesArr[1] >= distanceThreshold) {
                            prevX = sampleXArr[0];
                            prevY = sampleYArr[0];
                            curX = sampleXArr[1];
                            curY = sampleYArr[1];
                            stageFlagArr = false;
                            sampleXArr[0] = sampleXArr[1];
                            sampleYArr[0] = sampleYArr[1];
                            sampleXArr[1] = sampleXArr[3];
                            sampleYArr[1] = sampleYArr[3];
                        } else {
                            sampleXArr[0] = sampleXArr[2];
                            sampleYArr[0] = sampleYArr[2];
                            sampleXArr[1] = sampleXArr[3];
                            sampleYArr[1] = sampleYArr[3];
                            stageFlagArr = true;
                        }
                    }
                    if (sampleCount == 3 && !stageFlagArr || strokeMode == 1) {
                        strokeMode = 0;
                    }
                    // arcAngle compares the direction from prev to cur with the direction from
                    // prev to the lift. speedRatio is the lift step per counter step, divided by
                    // the last segment.
                    int arcAngle = angleDiff(angleBetween(prevX, prevY, curX, curY), angleBetween(prevX, prevY, nextX, nextY));
                    double lastLen = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                    if (lastLen == 0.0) {
                        lastLen = 1e-06;
                    }
                    double upLen = Math.sqrt((nextX - curX) * (nextX - curX) + (nextY - curY) * (nextY - curY));
                    if (upLen == 0.0) {
                        upLen = 1e-06;
                    }
                    double lenRatio = upLen / lastLen;
                    int stepCount;
                    if (upCounter > lastCounter) {
                        stepCount = upCounter - lastCounter;
                    } else {
                        stepCount = upCounter + 247 - lastCounter;
                    }
                    double speedRatio = upLen / stepCount / lastLen;
                    // A lift that jumps ahead nearly in line is replaced by extrapolating the last
                    // segment over stepCount + 1 steps. Example: prev 10, cur 11 and stepCount 2
                    // give 3*11 - 2*10 = 13.
                    if (speedRatio > 15.0 && arcAngle < 30 && lastLen > 0.1 && upLen > 1.5
                            || speedRatio > 6.0 && arcAngle < distanceThreshold && upLen > 3.0) {
                        smoothX = (stepCount + 1) * curX - stepCount * prevX;
                        smoothY = (stepCount + 1) * curY - stepCount * prevY;
                        int scaledX = (int) (smoothX * 100.0F);
                        coordX = scaledX / 100;
                        fractionX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (smoothY * 100.0F);
                        coordY = scaledY / 100;
                        fractionY = scaledY % 100 * 128 / 100;
                    }
                    // A turn of at least turnThreshold (65) degrees, one count after cur and with
                    // a lift step above 1.5, snaps the lift to cur.
                    if (arcAngle >= turnThreshold && stepCount == 1 && upLen > 1.5) {
                        smoothX = curX;
                        smoothY = curY;
                        int scaledX = (int) (smoothX * 100.0F);
                        coordX = scaledX / 100;
                        fractionX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (smoothY * 100.0F);
                        coordY = scaledY / 100;
                        fractionY = scaledY % 100 * 128 / 100;
                    }
                    break;
                }
                default:
                    break;
            }
            // Nothing is emitted while bufferState is 0, so the first dots of a stroke stay held
            // until the buffer checks decide.
            if (bufferState != 0) {
                if (bufferState == 1) {
                    // flush the buffered first dots of the stroke that were not dropped
                    for (int i2 = 0; i2 < bufferCount; i2++) {
                        // The flush writes the online layout. Byte 0 is the counter, bytes 1 and 3
                        // the high and low of modeId*1024 + posA, byte 2 modeCode, byte 4 posB.
                        // Then 5-6 x, 7 fx, 8-9 y, 10 fy, 11-12 force, 13-16 seconds and 17-18
                        // milliseconds, all little-endian, and 19-20 angle.
                        if (!dotDropped[i2]) {
                            int millis = (int) (dotBuffer[i2].timestamp % 1000L);
                            long seconds = dotBuffer[i2].timestamp / 1000L;
                            // Example: modeId 1 and posA 5 give 1029, so byte 1 is 4 and byte 3 is
                            // 5. decodeDot reads 4*256 + 5 back and splits it into modeId 1 and
                            // bookId 5.
                            int modeIndex = modeId * 1024 + posA;
                            packetBuffer[0] = (byte) dotBuffer[i2].counter;
                            packetBuffer[1] = (byte) (modeIndex / 256);
                            packetBuffer[2] = (byte) modeCode;
                            packetBuffer[3] = (byte) (modeIndex % 256);
                            packetBuffer[4] = (byte) posB;
                            packetBuffer[5] = (byte) (dotBuffer[i2].x % 256);
                            packetBuffer[6] = (byte) (dotBuffer[i2].x / 256);
                            packetBuffer[7] = (byte) dotBuffer[i2].fx;
                            packetBuffer[8] = (byte) (dotBuffer[i2].y % 256);
                            packetBuffer[9] = (byte) (dotBuffer[i2].y / 256);
                            packetBuffer[10] = (byte) dotBuffer[i2].fy;
                            packetBuffer[11] = (byte) (dotBuffer[i2].force % 256);
                            packetBuffer[12] = (byte) (dotBuffer[i2].force / 256);
                            packetBuffer[13] = (byte) (int) (seconds % 256L);
                            long secondsHigh = seconds / 256L;
                            packetBuffer[14] = (byte) (int) (secondsHigh % 256L);
                            long secondsTop = secondsHigh / 256L;
                            packetBuffer[15] = (byte) (int) (secondsTop % 256L);
                            packetBuffer[16] = (byte) (int) (secondsTop / 256L);
                            packetBuffer[17] = (byte) (millis % 256);
                            packetBuffer[18] = (byte) (millis / 256);
                            packetBuffer[19] = (byte) (dotBuffer[i2].angle % 256);
                            packetBuffer[20] = (byte) (dotBuffer[i2].angle / 256);
                            strokeType = stroke;
                            processDotPacket(packetBuffer, isOnline, Boolean.valueOf(onlineMode));
                        }
                    }
                    // State 2 stops the flush from running again for this stroke.
                    bufferState = 2;
                }
                // The held dot goes out before the current one, and the flag is cleared.
                if (stageFlagArr && onlineMode) {
                    int millis = (int) (savedTime % 1000L);
                    long seconds = savedTime / 1000L;
                    int modeIndex = modeId * 1024 + posA;
                    packetBuffer[0] = savedCounter;
                    packetBuffer[1] = (byte) (modeIndex / 256);
                    packetBuffer[2] = (byte) modeCode;
                    packetBuffer[3] = (byte) (modeIndex % 256);
                    packetBuffer[4] = (byte) posB;
                    packetBuffer[5] = (byte) (savedCoordX % 256);
                    packetBuffer[6] = (byte) (savedCoordX / 256);
                    packetBuffer[7] = (byte) savedFractionX;
                    packetBuffer[8] = (byte) (savedCoordY % 256);
                    packetBuffer[9] = (byte) (savedCoordY / 256);
                    packetBuffer[10] = (byte) savedFractionY;
                    packetBuffer[11] = (byte) (savedForce % 256);
                    packetBuffer[12] = (byte) (savedForce / 256);
                    packetBuffer[13] = (byte) (int) (seconds % 256L);
                    long secondsHigh = seconds / 256L;
                    packetBuffer[14] = (byte) (int) (secondsHigh % 256L);
                    long secondsTop = secondsHigh / 256L;
                    packetBuffer[15] = (byte) (int) (secondsTop % 256L);
                    packetBuffer[16] = (byte) (int) (secondsTop / 256L);
                    packetBuffer[17] = (byte) (millis % 256);
                    packetBuffer[18] = (byte) (millis / 256);
                    packetBuffer[19] = (byte) (savedAngle % 256);
                    packetBuffer[20] = (byte) (savedAngle / 256);
                    strokeType = "";
                    processDotPacket(packetBuffer, isOnline, Boolean.valueOf(onlineMode));
                    stageFlagArr = false;
                }
                // The current dot is written last, in the layout onlineMode selects.
                int millis = (int) (dotTime % 1000L);
                long seconds = dotTime / 1000L;
                if (!onlineMode) {
                    // old format: page index packed from the absolute coordinates
                    int j = coordX / 221 + coordY / 217 * 74;
                    // Example: coordX 500 and coordY 300 give 2 + 1 * 74 = 76, so the high byte is
                    // 0, the low byte 76, and the cells 58 and 83. decodeDot with coordMode 0
                    // unfolds this back to 500 and 300.
                    byte pageHigh = (byte) (j / 256);
                    byte pageLow = (byte) (j % 256);
                    byte cellX = (byte) (coordX % 221);
                    byte cellY = (byte) (coordY % 217);
                    packetBuffer[0] = counter;
                    packetBuffer[1] = pageHigh;
                    packetBuffer[2] = pageLow;
                    packetBuffer[3] = cellX;
                    packetBuffer[4] = (byte) fractionX;
                    packetBuffer[5] = cellY;
                    packetBuffer[6] = (byte) fractionY;
                    packetBuffer[7] = (byte) (force % 256);
                    packetBuffer[8] = (byte) (force / 256);
                    // Bytes 9 to 14 stay zero because this layout carries no time, and decodeDot
                    // uses dotTime instead; the angle sits in bytes 15 and 16.
                    packetBuffer[9] = 0;
                    packetBuffer[10] = 0;
                    packetBuffer[11] = 0;
                    packetBuffer[12] = 0;
                    packetBuffer[13] = 0;
                    packetBuffer[14] = 0;
                    packetBuffer[15] = (byte) (angle % 256);
                    packetBuffer[16] = (byte) (angle / 256);
                } else {
                    int modeIndex = modeId * 1024 + posA;
                    packetBuffer[0] = counter;
                    packetBuffer[1] = (byte) (modeIndex / 256);
                    packetBuffer[2] = (byte) modeCode;
                    packetBuffer[3] = (byte) (modeIndex % 256);
                    packetBuffer[4] = (byte) posB;
                    packetBuffer[5] = (byte) (coordX % 256);
                    packetBuffer[6] = (byte) (coordX / 256);
                    packetBuffer[7] = (byte) fractionX;
                    packetBuffer[8] = (byte) (coordY % 256);
                    packetBuffer[9] = (byte) (coordY / 256);
                    packetBuffer[10] = (byte) fractionY;
                    packetBuffer[11] = (byte) (force % 256);
                    packetBuffer[12] = (byte) (force / 256);
                    packetBuffer[13] = (byte) (int) (seconds % 256L);
                    long secondsHigh = seconds / 256L;
                    packetBuffer[14] = (byte) (int) (secondsHigh % 256L);
                    long secondsTop = secondsHigh / 256L;
                    packetBuffer[15] = (byte) (int) (secondsTop % 256L);
                    packetBuffer[16] = (byte) (int) (secondsTop / 256L);
                    packetBuffer[17] = (byte) (millis % 256);
                    packetBuffer[18] = (byte) (millis / 256);
                    packetBuffer[19] = (byte) (angle % 256);
                    packetBuffer[20] = (byte) (angle / 256);
                }
                // strokeType carries this record's stage label to the dot being decoded.
                strokeType = stroke;
                processDotPacket(packetBuffer, isOnline, Boolean.valueOf(onlineMode));
            }
        }
    }

    /**
     * Passes the repacked dot to decodeDot; the third argument is onlineMode and picks the layout
     * to read.
     */
    private void processDotPacket(byte[] data, Boolean isOnline, Boolean isOldFormat) {
        decodeDot(data, isOnline, isOldFormat);
    }

    /**
     * Direction from the first point to the second in whole degrees from -180 to 180, truncated
     * toward zero. Example: (0,0) to (1,1) gives 45.
     */
    private int angleBetween(float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double radians = Math.atan2(dy, dx);
        return (int) (radians / Math.PI * 180.0);
    }

    // ── BLE Callbacks ───────────────────────────────────────────────────
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every successful write reports command event 0, whatever characteristic was written;
        // failed writes report nothing here.
        byte[] value = characteristic.getValue();
        int commandCode = value[0] & 0xFF;
        if (status == BluetoothGatt.GATT_SUCCESS && callback != null) {
            callback.onCommandEvent(0);
        }
    }

    /**
     * Forwards BLE errors when a callback is set.
     */
    @Override
    public void onError(BleException bleException) {
        if(callback!=null) callback.onError(bleException);
    }

    /**
     * Enabling notifications is a chain. The descriptor result logged as command notify starts
     * stroke notify, and stroke notify starts offline notify. Offline notify reports
     * onNotifyEnabled and schedules reads of the pen's details. The branch is chosen by the
     * characteristic UUID only.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.i("PenCommAgent","onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            setStrokeNotify(connectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.i("PenCommAgent","onWriteDescriptorSuccess: STROKE_NOTIFY ");
            setOfflineNotify(connectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            callback.onNotifyEnabled();
            Logger.i("PenCommAgent","onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            // all notifications enabled: read the basic pen information
            timeSyncPending = true;
            // The reads are spaced from 100 ms to 1000 ms, and each writeData also sleeps 200 ms
            // on the main thread before writing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenTime();
                }
            }, 100L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenMac();
                }
            }, 200L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenType();
                }
            }, 300L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenBattery();
                }
            }, 600L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncPenTime();
                }
            }, 800L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // penType is read when this runs at 1000 ms, after the reply to the type
                    // request sent at 300 ms may have updated it; only type 3 requests the offline
                    // list.
                    if (penType == 3) {
                        reqOfflineDataList();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Descriptor write failures reach here and are ignored.
     */
    @Override
    public void onConnectError(BleException bleException) { }

    // ── Bluetooth environment ───────────────────────────────────────────
    public boolean isBluetoothSupported(){
        // False when the device has no Bluetooth adapter.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
    public boolean hasBleFeature(){
        // Checks the system feature flag for Bluetooth LE.
        return this.application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    public boolean isBluetoothEnabled(){
        // False when there is no adapter or it is turned off.
        return isBluetoothSupported() ? BluetoothAdapter.getDefaultAdapter().isEnabled():false;
    }

    public void requestEnableBluetooth(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the request start from the application context that
        // checkEnvironment passes.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isConnected(){
        // Checks connectedMac, which is null between connections.
        return this.gattManager.isConnected(connectedMac);
    }

    public boolean isDeviceConnected(String mac) {
        return this.gattManager.isConnected(mac);
    }

    public void setCallback(PenCallback callback) {
        // Stored statically, so it is shared by every use of the singleton.
        PenCommAgent.callback = callback;
    }

    public int checkEnvironment(){
        // Returns 0 when Bluetooth is usable, and also when it is only switched off, after asking
        // the user to enable it. Returns 30001 when no adapter exists and 30002 when Bluetooth LE
        // is missing.
        int error = 0;
        if(isBluetoothSupported()){
            if(hasBleFeature()){
                if(!isBluetoothEnabled()){
                    Context context = this.application.getApplicationContext();
                    this.requestEnableBluetooth(context);
                }
            }else {
                Logger.d(TAG,"No Suppert BLE");
                error = 30002;
            }
        }else{
            Logger.d(TAG,"No Suppert Bluetooth");
            error = 30001;
        }
        return error;
    }

    /**
     * Starts scanning with a timeout of 10 seconds.
     */
    public void startScan(LeScanner.ScanCallback listener) {
        startScanWithTimeout(10000, listener);
    }

    public void startScanWithTimeout(int timeout,LeScanner.ScanCallback listener) {
        // API 21 and later reuse one LeScanner, updating its listener and timeout on each call.
        // Older versions start startLeScan and post a stop after the timeout, and each call posts
        // its own stop.
        if(useLollipopScan){
            if (scanner == null) {
                scanner = new LeScanner(timeout, listener);
            }
            scanner.setCallback(listener);
            scanner.setTimeout(timeout);
            scanner.start();
        }else{
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                Logger.d(TAG,"Scan for Android 4.4");
                this.scanListener = listener;
                bluetoothAdapter.startLeScan(scanCallback);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "Scan TimeOut Stop");
                        bluetoothAdapter.stopLeScan(scanCallback);
                    }
                }, timeout);
            }
        }
    }

    public void stopScan(){
        // Stops whichever scan path is in use; exceptions are printed rather than thrown.
        try{
            if(useLollipopScan){
                if(scanner != null){
                    scanner.stop();
                }
            }else{
                if(bluetoothAdapter != null){
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for the older scan API, forwarding each result to the current listener.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if(scanListener != null)
                scanListener.onScan(device, rssi, scanRecord);
        }
    };

    public boolean connect(String mac) {
        // Starts a connection and returns true when an attempt was launched, not when it
        // succeeded; onConnectSuccess, onConnectFailure or connectTimeout report the outcome. A 5
        // second timeout is posted whenever Bluetooth is enabled and this method reaches its end.
        boolean ret = false;
        Logger.d(TAG,"Bluetooth start connect :" + mac);
        // Scanning stops first.
        this.stopScan();
        if(!isBluetoothEnabled()){
            Logger.d(TAG, "Bluetooth is not enable");
        } else {
            if (mac != null && !mac.equals("")) {
                // Asking for the pen already in use returns false and posts no timeout.
                if (connectedMac != null && mac.equalsIgnoreCase(connectedMac)) {
                    return ret;
                }
                // Any other pen is dropped from the registry before the new attempt.
                if (connectedMac != null && !connectedMac.equals("")) {
                    removeConnection(connectedMac);
                }
                // Registry keys are upper case, matching connectedMac as onConnectSuccess stores
                // it.
                String upperMac = mac.toUpperCase();
                BleGattCallback bleGattCallback = gattManager.getCallback(upperMac);
                if (bleGattCallback == null) {
                    bleGattCallback = new BleGattCallback();
                }
                // The connect listener is set on every attempt, including on a reused callback.
                bleGattCallback.setConnectListener(connectListener);
                gatt = gattManager.getGatt(upperMac);
                if (gatt == null) {
                    Logger.d("PenCommAgent","Bluetooth connect bluetoothGatt == null, mac=" + upperMac);
                    try {
                        gatt = new GattConnector().connect(this.application.getApplicationContext(), upperMac, bleGattCallback);
                        // A null GATT reports onDisconnected and returns without posting the
                        // timeout.
                        if(gatt == null){
                            callback.onDisconnected();
                            Logger.d("PenCommAgent","Bluetooth connect failed 1, bluetoothGatt is null");
                            return ret;
                        }
                        // Only a newly created callback gets this agent as its write and data
                        // listener; a reused one keeps the listeners it already had.
                        bleGattCallback.setWriteListener(this);
                        bleGattCallback.setDataListener(this);
                        gattManager.putGatt(upperMac, gatt, bleGattCallback);
                        ret = true;
                    }catch (Exception e) {
                        Logger.e("PenCommAgent", "Bluetooth connect error1----" + e.toString());
                        callback.onDisconnected();
                        ret = false;
                    }
                } else {
                    try {
                        boolean isConnect = gattManager.isConnected(upperMac);
                        Logger.d("PenCommAgent", "Bluetooth connect bluetoothGatt == null \uFF0C ble isConnected-->" + isConnect);
                        // A cached GATT that is not connected reconnects. A connected one is
                        // disconnected, the calling thread waits one second, and connect runs
                        // again for the same address, posting its own timeout.
                        if(!isConnect){
                            this.gatt.connect();
                        }else{
                            this.disconnectDevice(upperMac);
                            Thread.sleep(1000L);
                            this.connect(upperMac);
                        }
                        ret = true;
                    } catch (Exception e) {
                        Logger.e("PenCommAgent", "Bluetooth connect error2----" + e.toString());
                        callback.onDisconnected();
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
            // The connect listener cancels this on success or failure; otherwise connectTimeout
            // runs after 5 s.
            mainHandler.postDelayed(connectTimeout, 5000L);
        }
        return ret;
    }

    /**
     * When no connect result arrives within 5 s, drops the attempted device from the registry,
     * forgets gatt and reports command event 96.
     */
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (gatt != null) {
                String mac = gatt.getDevice().getAddress();
                removeConnection(mac);
                gatt = null;
                callback.onCommandEvent(96);
            }
        }
    };

    /**
     * Asks the registry to disconnect; connectedMac stays set until onDisConnected clears it.
     */
    public synchronized void disconnectDevice(String mac) {
        if (mac != null && !mac.equals("")) {
            gattManager.disconnect(mac.toUpperCase());
        }
    }

    /**
     * Removes the device from the registry and always clears connectedMac, even for a null or
     * empty address.
     */
    private synchronized void removeConnection(String mac) {
        if (mac != null && !mac.equals("")) {
            gattManager.remove(mac.toUpperCase());
        }
        connectedMac = null;
    }

    /**
     * Connection lifecycle: success starts service discovery, and discovery starts the
     * notification chain. Failure or disconnect clears connection and stroke state.
     */
    private BleConnectListener connectListener = new BleConnectListener() {
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status, int newState) {
            // Cancels every pending post of the connect timeout.
            mainHandler.removeCallbacks(connectTimeout);
            Logger.i(TAG, "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
            // From here on all request methods write to this address.
            connectedMac = gatt.getDevice().getAddress().toUpperCase();
            gatt.discoverServices();
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, BleException exception, int statusCode) {
            mainHandler.removeCallbacks(connectTimeout);
            Logger.e(TAG, "BLEConnectListener onConnectFailure status=" + statusCode + ",bleException:" + exception.getMessage());
            String mac = gatt.getDevice().getAddress().toUpperCase();
            removeConnection(mac);
            callback.onConnectFailed();
            connectedMac = null;
            // Unparsed records, offline progress and splitter state are cleared so the next
            // connection starts clean.
            packetQueue.clear();
            offlineProgress = 0;
            dotSplitter.reset();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.e(TAG, "BLEConnectListener onServicesDiscovered status=" + status);
            // Successful discovery enables command notifications first, which starts the chain in
            // onDescriptorWrite; failure drops the device and reports onConnectFailed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                setCommandNotify(mac);
            } else {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                removeConnection(mac);
                callback.onConnectFailed();
                connectedMac = null;
            }
        }

        @Override
        public void onDisConnected( BluetoothGatt gatt,
                                    int status, int newState) {
            // Drops the device, reports onDisconnected, then clears queued records, offline
            // progress and splitter state.
            String mac = gatt.getDevice().getAddress().toUpperCase();
            Logger.e(TAG,"BLEConnectListener onDisConnected mac=" + mac);
            removeConnection(mac);
            callback.onDisconnected();
            connectedMac = null;
            packetQueue.clear();
            offlineProgress = 0;
            dotSplitter.reset();
        }
    };

    public void syncPenTime() {
        // Formatting and re-parsing the current time drops its milliseconds. The difference from
        // the reference date that timeFormat parses, in seconds, goes to setPenTime. A parse
        // failure is logged and nothing is written.
        String format = timeFormat.format(new Date());
        try {
            Date date1 = timeFormat.parse(format);
            Date date2 = timeFormat.parse("");
            setPenTime((date1.getTime() - date2.getTime()) / 1000L);
        } catch (Exception e) {
            Log.e(TAG,"error:" + e.getMessage());
        }
    }

    public void requestPenStatus() {
        // Arms status delivery, then sends 17 reads, plus the LED-enable read for types 1 and 2.
        // Each writeData sleeps 200 ms, so this blocks the calling thread for at least 3.4 s.
        // penStatus is delivered when the LED reply arrives while armed, and also by the
        // LED-enable reply.
        statusRetry = 20;
        statusRequested = true;
        Logger.d("PenCommAgent","Strat Get Pen Status...");
        reqPenName();
        reqPenMac();
        reqPenFirmware();
        reqPenMcuFirmware();
        reqCustomerId();
        reqPenTime();
        reqPenBattery();
        reqUsedMemory();
        reqBeep();
        reqAutoOnMode();
        reqAutoOffTime();
        reqSensitivity();
        reqPressure();
        reqPenType();
        reqDotType();
        reqDataType();
        reqLed();
        if (penType == 1 || penType == 2) {
            reqEnableLed();
        }
    }

    public void setPenTime(long time) {
        // Clearing statusRequested means an LED reply arriving after this no longer delivers
        // penStatus.
        statusRequested = false;
        writePenTime(time);
    }

    public void writeDescriptor(String mac, String serviceUUID, String charUUID, String data) {
        // Registers this agent as the descriptor listener so onDescriptorWrite continues the
        // chain; a write that reports failure goes to onConnectError.
        BleGattCallback bleGattCallback = gattManager.getCallback(mac);
        if (bleGattCallback == null) {
            Logger.d("PenCommAgent","writeDescriptor error --> BLEGattCallback null");
        } else {
            bleGattCallback.setDescriptorListener(this);
            Logger.d("PenCommAgent","writeDescriptor BluetoothGatt --> " + gattManager.getGatt(mac));
            DescriptorWriter descriptorWriter = new DescriptorWriter();
            if (!descriptorWriter.write(gattManager.getGatt(mac), serviceUUID, charUUID, data)) {
                onConnectError(new BleException(""));
            }
        }
    }

    public void writeData(String mac, String serviceUUID, String charUUID, byte[] data) {
        // Each call sleeps 200 ms on the calling thread before writing, which spaces out
        // consecutive commands.
        BleGattCallback bleGattCallback = gattManager.getCallback(mac);
        Logger.d("PenCommAgent","writeData ...");
        if (gattWriter == null) {
            gattWriter = new GattWriter(this);
        }
        gattWriter.setListener(this);
        gattWriter.setListener(this);
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gattWriter.write(gattManager.getGatt(mac), bleGattCallback, serviceUUID, charUUID, data);
    }

    private void setStrokeNotify(String mac) {
        // The notification chain runs command, then stroke, then offline; onDescriptorWrite calls
        // this after the command step.
        Logger.d("PenCommAgent","setStrokeNotify ...");
        this.writeDescriptor(mac, "", "", "");
    }

    private void setCommandNotify(String mac) {
        // First step of the chain, called from onServicesDiscovered.
        Logger.d("PenCommAgent","setCommandNotify ...");
        this.writeDescriptor(mac, "", "", "");
    }

    private void setOfflineNotify(String mac) {
        // Last step of the chain; its result ends the chain in onDescriptorWrite.
        Logger.d("PenCommAgent","setOfflineNotify ...");
        this.writeDescriptor(mac, "", "", "");
    }

    private void reqPenName() {
        // Each request writes a command and posts a 5 s timeout. The matching reply in
        // parseCommand removes it; otherwise the timeout reports its event code, 97 here.
        Logger.d("PenCommAgent","ReqPenName ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqNameTimeout, 5000L);
    }

    /**
     * Each timeout runnable reports one event code through onCommandEvent, and skips the report
     * when no callback is set.
     */
    private Runnable reqNameTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(97);
        }
    };

    private Runnable nameStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(98);
        }
    };

    private void reqPenMac() {
        Logger.d("PenCommAgent","ReqPenMac ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqMacTimeout, 5000L);
    }

    private Runnable reqMacTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(99);
        }
    };

    private void reqPenFirmware() {
        Logger.d("PenCommAgent","ReqPenFirmware ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqFirmwareTimeout, 5000L);
    }

    private Runnable reqFirmwareTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(100);
        }
    };

    private void reqPenMcuFirmware() {
        Logger.d("PenCommAgent","ReqPenMCUFirmware ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqMcuFirmwareTimeout, 5000L);
    }

    private Runnable reqMcuFirmwareTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(128);
        }
    };

    private void reqPenBattery() {
        Logger.d("PenCommAgent","ReqPenBattery ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqBatteryTimeout, 5000L);
    }
    private Runnable reqBatteryTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(101);
        }
    };

    /**
     * While timeSyncPending is true, the reply to this also sets timeOffset.
     */
    private void reqPenTime() {
        Logger.d("PenCommAgent","ReqPenTime ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqTimeTimeout, 5000L);
    }
    private Runnable reqTimeTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(102);
        }
    };

    private void writePenTime(long time) {
        // The pen answers with a time status, which cancels writeTimeTimeout.
        Logger.d("PenCommAgent","WritePenTime ...");
        byte[] data = {};
        this.writeData(connectedMac, "", "", data);
        mainHandler.postDelayed(writeTimeTimeout, 5000L);
    }

    private Runnable writeTimeTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(103);
        }
    };

    private void reqAutoOffTime() {
        Logger.d("PenCommAgent","ReqPenAutoOffTime ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(reqAutoOffTimeout, 5000L);
    }

    private Runnable reqAutoOffTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(104);
        }
    };
    private Runnable autoOffStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(105);
        }
    };
    private Runnable factoryResetTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(126);
        }
    };

    private Runnable usedMemTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(127);
            }
        }
    };
    private Runnable autoOnTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(106);
        }
    };

    private Runnable autoOnStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(107);
            }
        }
    };

    private Runnable beepTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(108);
        }
    };

    private Runnable beepStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(109);
            }
        }
    };

    private Runnable sensitivityTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(110);
        }
    };
    private Runnable sensitivityStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(111);
            }
        }
    };

    private void reqUsedMemory() {
        Logger.d("PenCommAgent","");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(usedMemTimeout, 5000L);
    }

    private void reqAutoOnMode() {
        Logger.d("PenCommAgent","ReqPenAutoOnMode ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(autoOnTimeout, 5000L);
    }

    private void reqBeep() {
        Logger.d("PenCommAgent","ReqPenBeep ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(beepTimeout, 5000L);
    }

    private void reqSensitivity() {
        Logger.d("PenCommAgent","ReqPenSensitivity ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(sensitivityTimeout, 5000L);
    }

    private Runnable ledTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(112);
        }
    };
    private Runnable penTypeTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(115);
        }
    };
    private Runnable writeDataTypeTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(117);
            }
        }
    };
    private Runnable writeLedTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(119);
            }
        }
    };
    private Runnable readDataTypeTimeout = new Runnable() {
        public void run() {
        }
    };
    private Runnable penLedTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(118);
            }
        }
    };
    private Runnable dotTypeTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(116);
        }
    };
    private Runnable pressureTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(114);
        }
    };
    private Runnable ledStatusTimeout = new Runnable() {
        public void run() {
            if(callback!=null) {
                callback.onCommandEvent(113);
            }
        }
    };

    private void reqDataType() {
        Logger.d("PenCommAgent","ReqPenDataType ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(readDataTypeTimeout, 5000L);
    }

    private void reqEnableLed() {
        Logger.d("PenCommAgent","ReqPenEnableLED ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(penLedTimeout, 5000L);
    }

    private void reqDotType() {
        Logger.d("PenCommAgent","ReqPenDotType ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(dotTypeTimeout, 5000L);
    }

    private void reqPressure() {
        Logger.d("PenCommAgent","ReqPenPressure ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(pressureTimeout, 5000L);
    }

    private void reqPenType() {
        Logger.d("PenCommAgent","ReqPenType ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(penTypeTimeout, 5000L);
    }

    private void reqLed() {
        Logger.d("PenCommAgent","");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(ledTimeout, 5000L);
    }

    private void reqCustomerId() {
        // Posts no timeout; the reply only stores the customer id in penStatus.
        Logger.d("PenCommAgent","ReqCustomerID ...");
        this.writeData(connectedMac, "", "", new byte[]{});
    }

    // ── Offline data ────────────────────────────────────────────────────
    private void reqOfflineDataList() {
        // The reply sets offlineTotal, which offline progress needs.
        Logger.d("PenCommAgent","ReqPenOffLineDataList ...");
        this.writeData(connectedMac, "", "", new byte[]{});
        mainHandler.postDelayed(offlineListTimeout, 5000L);
    }

    private Runnable offlineListTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(120);
        }
    };

    private Runnable offlineUploadTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(121);
        }
    };

    private Runnable offlineStopTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(122);
        }
    };

    private Runnable offlineDeleteTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(125);
        }
    };

    private Runnable offlinePauseTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(123);
        }
    };

    private Runnable offlineContinueTimeout = new Runnable() {
        public void run() {
            if(callback!=null) callback.onCommandEvent(124);
        }
    };

    // ── Internal helpers ────────────────────────────────────────────────
    private String bytesToMac(byte[] data, int length) {
        // Formats bytes as two-digit lower-case hex, with a colon after each of the first five.
        // Null or empty input gives null, and only the first length bytes are used. Example: six
        // bytes give aa:bb:cc:dd:ee:ff, but the two bytes 0x0A 0x1B give 0a:1b: with a trailing
        // colon.
        StringBuilder macBuilder = new StringBuilder("");
        if (data == null || data.length <= 0) {
            return null;
        }
        int len = length >= data.length ? data.length : length;
        for (int i = 0; i < len; i++) {
            String sPart = Integer.toHexString(data[i] & 0xFF);
            if (sPart.length() < 2) {
                macBuilder.append(0);
            }
            macBuilder.append(sPart);
            if (i < 5) {
                macBuilder.append(":");
            }
        }
        return macBuilder.toString();
    }

    private double xOffset(int angle) {
        // Example: model 1 at angle 0 uses 180 degrees, where cos is -1, so the offset is -2.9431
        // / 1.524, about -1.93.
        double v = Math.PI * ((angleOffset + angle) % 360) / 180.0;
        return Math.cos(v) * scaleA / scaleX;
    }

    private double yOffset(int angle) {
        // Sine term with its sign flipped. At angle 0 for model 1, sin 180 degrees is about 0, so
        // the y offset is about 0.
        double v = Math.PI * ((angleOffset + angle) % 360) / 180.0;
        return Math.sin(v) * scaleA * -1.0 / scaleY;
    }

    private int angleDiff(int a, int b) {
        // Smallest difference between two directions, 0 to 180. Example: 170 and -170 differ by
        // 340, which is reported as 20.
        int diff = Math.abs(a - b);
        if (diff > 180) {
            diff = 360 - diff;
        }
        return diff;
    }

    private int applySensitivity(int forceVal) {
        // Levels 0 and 1 multiply by 4 and 2, capped at 1023. Levels 3 and 4 divide by 2 and 4 but
        // keep a nonzero force at least 1, and any other level leaves force unchanged. Examples:
        // level 0 turns 200 into 800 and 300 into 1023, and level 4 turns 3 into 1.
        switch (sensitivity) {
            case 0:
                if (forceVal > 255) {
                    return 1023;
                } else {
                    return forceVal * 4;
                }
            case 1:
                if (forceVal > 511) {
                    return 1023;
                } else {
                    return forceVal * 2;
                }
            case 3:
                return forceVal == 0 ? 0 : (forceVal / 2 == 0 ? 1 : forceVal / 2);
            case 4:
                return forceVal == 0 ? 0 : (forceVal / 4 == 0 ? 1 : forceVal / 4);
            default:
                return forceVal;
        }
    }

    // ── Dot decoding ────────────────────────────────────────────────────
    private void decodeDot(byte[] data, Boolean isOnline, Boolean isOldFormat) {
        // Reads one repacked dot, unfolds pages if coordMode asks for it, sets the time, scales
        // the force, removes the tilt offset and hands the result to drawDot.
        Dot dot = new Dot();
        if (!isOldFormat) {
            // Offline layout: bytes 1 and 2 are the high and low page bytes, x and y are whole
            // cells, and fractions go from 1/128 units to hundredths. Example: 64 becomes 50.
            dot.counter = (data[0] & 0xFF);
            dot.bookId = (data[1] & 0xFF);
            dot.pageId = (data[2] & 0xFF);
            dot.x = (data[3] & 0xFF);
            dot.fx = (data[4] & 0xFF) * 100 / 128;
            dot.y = (data[5] & 0xFF);
            dot.fy = (data[6] & 0xFF) * 100 / 128;
            dot.force = (data[8] & 0xFF);
            dot.force <<= 8;
            dot.force += (data[7] & 0xFF);
        } else {
            // Online layout: bytes 1 and 3 rebuild modeId*1024 + posA, so v / 1024 is modeId and v
            // % 1024 is the book.
            int v = (data[1] & 0xFF) * 256 + (data[3] & 0xFF);
            dot.modeId = v / 1024;
            dot.modeCode = (data[2] & 0xFF);
            dot.bookId = v % 1024;
            dot.counter = (data[0] & 0xFF);
            dot.pageId = (data[4] & 0xFF);
            dot.x = (data[5] & 0xFF) + (data[6] & 0xFF) * 256;
            dot.fx = (data[7] & 0xFF) * 100 / 128;
            dot.y = (data[8] & 0xFF) + (data[9] & 0xFF) * 256;
            dot.fy = (data[10] & 0xFF) * 100 / 128;
            dot.force = (data[12] & 0xFF);
            dot.force <<= 8;
            dot.force += (data[11] & 0xFF);
        }
        if (dot.pageId < 0 || dot.bookId < 0) {
            return;
        }

        if (coordMode == 0 || coordMode == 2) {
            // Treats bookId*256 + pageId as an index, 74 per row, each step 221 wide and 217 high.
            // Example: book 0, page 76, x 58, y 83 give index 76, so x becomes 2*221 + 58 = 500
            // and y becomes 83 + 1*217 = 300.
            int t = dot.bookId * 256 + dot.pageId;
            int o = t / 74;
            dot.x = (t % 74) * 221 + dot.x;
            dot.y += o * 217;
            dot.bookId = 0;
            dot.pageId = 0;

            if (coordMode == 2) {
                // Folds the plane again into tiles 315 by 309, with 52 per row. Example: x 500 and
                // y 300 give tile 1, so bookId 0, pageId 1, x 185 and y 300.
                int p = dot.x / 315 + dot.y / 309 * 52;
                dot.bookId = p / 256;
                dot.pageId = p % 256;
                dot.x %= 315;
                dot.y %= 309;
            }
        }
        // isOldFormat carries onlineMode: false is the old format, which has no time bytes,
        // so its dot takes the time just parsed
        dot.timestamp = !isOldFormat ? dotTime : ((long) (data[13] & 0xFF)
                + ((data[14] & 0xFF) << 8)
                + ((data[15] & 0xFF) << 16)
                + ((data[16] & 0xFF) << 24)) * 1000L
                + (data[17] & 0xFF) + ((data[18] & 0xFF) << 8);
        // scale the force by the pen sensitivity
        dot.force = applySensitivity(dot.force);

        // Keeps the force after sensitivity scaling.
        lastForce = dot.force;

        int dotAngle;
        // The angle sits in bytes 15-16 in the offline layout and in bytes 19-20 in the online
        // one.
        if (!isOldFormat) {
            dotAngle = (data[15] & 0xFF) + (data[16] & 0xFF) * 256;
        } else {
            dotAngle = (data[19] & 0xFF) + (data[20] & 0xFF) * 256;
        }
        dot.angle = dotAngle;
        // At the start of a stroke (firstDot false), a pressed dot sets fresh offsets and both
        // references. Later, the offsets follow only a settled new angle: more than 45 degrees
        // from refAngleA and within 5 of refAngleB. Example: refAngleA 100, refAngleB 150 and
        // angle 152 recompute the offsets and move both references to 152.
        if (!firstDot && dot.force > 0) {
            cosValue = xOffset(dotAngle);
            sinValue = yOffset(dotAngle);
            refAngleA = dotAngle;
            refAngleB = dotAngle;
        } else {
            int refDiff = angleDiff(dotAngle, refAngleA);
            int curDiff = angleDiff(dotAngle, refAngleB);
            if (refDiff > 45 && curDiff < 5) {
                cosValue = xOffset(dotAngle);
                sinValue = yOffset(dotAngle);
                refAngleA = dotAngle;
            }
            if (curDiff < 10) {
                refAngleB = dotAngle;
            }
        }

        // The casts truncate toward zero. Example: cosValue -1.931 gives offsetX -1 and
        // offsetXFraction -93, so x gains 1 and fx gains 93. An fx of 50 becomes 143, wraps to 43,
        // and x gains one more, so 10.50 becomes 12.43.
        offsetX = (int) (cosValue);
        offsetXFraction = (int) ((cosValue - (float) offsetX) * 100.0);
        offsetY = (int) (sinValue);
        offsetYFraction = (int) ((sinValue - (float) offsetY) * 100.0);
        dot.x -= offsetX;
        dot.fx -= offsetXFraction;
        if (dot.fx < 0) {
            dot.fx += 100;
            dot.x--;
        } else if (dot.fx >= 100) {
            dot.fx -= 100;
            dot.x++;
        }
        dot.y -= offsetY;
        dot.fy -= offsetYFraction;
        if (dot.fy < 0) {
            dot.fy += 100;
            dot.y--;
        } else if (dot.fy >= 100) {
            dot.fy -= 100;
            dot.y++;
        }
        // isOnline picks the online or offline callback in drawDot.
        drawDot(dot, isOnline.booleanValue());
    }

    /**
     * Stroke state machine. The first pressed dot with positive x and y becomes PEN_DOWN and fixes
     * the book and page. Later pressed dots on that page become PEN_MOVE and pressed dots from
     * other pages are dropped. The next zero-force dot becomes PEN_UP.
     */
    private void drawDot(Dot dot, boolean online) {
        if (debugEnabled)
            logDot(dot);
        Log.i(TAG, "=======draw dot=======down gCurBookID = " + curBookId + ", gCurPageID = " + curPageId +
                ",firstDot==" + firstDot + ",counter==" + dot.counter);
        if (dot.force > 0) {
            if (!firstDot) {
                // A stroke cannot start at a non-positive coordinate; such a dot is dropped.
                if (dot.x <= 0 || dot.y <= 0) {
                    return;
                }
                firstDot = true;
                curBookId = dot.bookId;
                curPageId = dot.pageId;
                dot.type = Dot.DotType.PEN_DOWN;
                lastDot = dot;
                lastDistance = 1.0;
            } else {
                // A pressed dot from another book or page is dropped, and the stroke stays open.
                if (curPageId != dot.pageId || curBookId != dot.bookId) {
                    return;
                }
                curBookId = dot.bookId;
                curPageId = dot.pageId;
                dot.type = Dot.DotType.PEN_MOVE;
                // The step size is the larger axis difference plus 1.
                lastDistance = Math.max(Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100),
                        Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100)) + 1;
                lastDot = dot;
            }
        } else if (firstDot) {
            curDistance = Math.max(Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100),
                    Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100)) + 1;
            // A lift step more than five times the last step, when the last step is under 40, is
            // pulled back onto the last dot. Example: last step 3 and lift step 20 give a ratio of
            // 6.7, so the lift takes lastDot's position.
            if (curDistance / lastDistance > 5.0 && lastDistance < 40.0) {
                dot.x = lastDot.x;
                dot.fx = lastDot.fx;
                dot.y = lastDot.y;
                dot.fy = lastDot.fy;
            }
            firstDot = false;
            dot.type = Dot.DotType.PEN_UP;
            lastDot = null;
        }

        // Dots that got a type or carry force go on, and each piece from the splitter goes to the
        // online or offline callback.
        if (dot.type != null || dot.force != 0) {
            for (Dot d : dotSplitter.split(dot)) {
                if (online) {
                    callback.onOnlineDot(d);
                } else {
                    callback.onOfflineDot(d);
                }
            }
        }
    }

    // ── Command notifications ───────────────────────────────────────────
    private void parseCommand(byte[] data) {
        // Byte 0 is the reply code read as a signed byte, hence the negative cases.
        // Variable-length replies give the payload length in byte 1 and the data from byte 2. Each
        // case stores or forwards its value and removes its request's timeout. Without a callback
        // the reply is logged and discarded.
        byte commandCode = data[0];
        if (callback == null) {
            Logger.e(TAG, "penSignal Callback is null");
        } else {
            switch (commandCode) {
                case -95: {
                    // The length is clamped to the bytes present, so the copy cannot run past the
                    // packet.
                    int length = payloadLength(data);
                    byte[] nameBytes = new byte[length];
                    System.arraycopy(data, 2, nameBytes, 0, length);
                    String penName;
                    try {
                        penName = new String(nameBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        penName = null;
                    }
                    Log.e(TAG,"NOTIFY_NAME:" + penName);
                    penStatus.name = penName;
                    callback.onNameReceived(penName);
                    mainHandler.removeCallbacks(reqNameTimeout);
                }
                break;
                case -93: {
                    // Status replies mean success when byte 2 is 0.
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_NAME_STATUS:" + status);
                    callback.onNameStatus(status);
                    mainHandler.removeCallbacks(nameStatusTimeout);
                }
                break;
                case -91: {
                    int length = payloadLength(data);
                    byte[] bMac = new byte[length];
                    System.arraycopy(data, 2, bMac, 0, length);
                    String mac = bytesToMac(bMac, length);
                    Log.e(TAG,"NOTIFY_MAC:" + mac);
                    penStatus.mac = mac;
                    callback.onMacReceived(mac);
                    mainHandler.removeCallbacks(reqMacTimeout);
                }
                break;
                case -89: {
                    int length = payloadLength(data);
                    byte[] bFirmware = new byte[length];
                    System.arraycopy(data, 2, bFirmware, 0, length);
                    String firmware = new String(bFirmware);
                    Log.e(TAG,"NOTIFY_FIRMWARE:" + firmware);
                    penStatus.firmware = firmware;
                    callback.onFirmwareReceived(firmware);
                    mainHandler.removeCallbacks(reqFirmwareTimeout);
                }
                break;
                case -87: {
                    byte battery = (byte) (data[2] & 0xFF);
                    // Byte 2 is the battery level, and byte 3 equal to 1 means charging.
                    Boolean charging = data[3] == 1;
                    Log.e(TAG,"NOTIFY_BATTERY:" + battery + ",PEN_CHARGING:" + charging);
                    penStatus.battery = battery;
                    callback.onBatteryStatus(battery, charging.booleanValue());
                    mainHandler.removeCallbacks(reqBatteryTimeout);
                }
                break;
                case -85: {
                    // Seconds as a 32-bit little-endian value. The first reply after notifications
                    // are enabled sets timeOffset to now minus (1262275200 + time) * 1000, and
                    // offline record times add that offset.
                    long time = data[2] & 0xFF | data[3] << 8 & 0xFF00 | data[4] << 16 & 0xFF0000 | data[5] << 24 & ~0xFFFFFF;
                    Log.e(TAG,"NOTIFY_TIME:" + time);
                    if (timeSyncPending && timeSyncReady) {
                        timeSyncPending = false;
                        timeOffset = System.currentTimeMillis() - (1262275200L + time) * 1000L;
                    }
                    penStatus.time = time;
                    callback.onTimeReceived(time);
                    mainHandler.removeCallbacks(reqTimeTimeout);
                }
                break;
                case -83: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_TIME_STATUS:" + status);
                    callback.onTimeStatus(status);
                    mainHandler.removeCallbacks(writeTimeTimeout);
                }
                break;
                case -79: {
                    byte[] b = new byte[2];
                    System.arraycopy(data, 2, b, 0, 2);
                    // The value arrives as two bytes, little-endian, but the byte cast keeps only
                    // the low byte.
                    byte pentime = (byte) ((b[1] << 8) & 0xFF00 | (b[0] & 0xFF));
                    Log.e(TAG,"NOTIFY_AUTOOFFTIME:" + pentime);
                    penStatus.autoOffTime = pentime;
                    callback.onAutoOffTimeReceived(pentime);
                    mainHandler.removeCallbacks(reqAutoOffTimeout);
                }
                break;
                case -77: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_AUTOOFFTIME_STATUS:" + status);
                    callback.onAutoOffStatus(status);
                    mainHandler.removeCallbacks(autoOffStatusTimeout);
                }
                break;
                case -75: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_FACTORYRESET_STATUS:" + status);
                    callback.onFactoryResetStatus(status);
                    mainHandler.removeCallbacks(factoryResetTimeout);
                }
                break;
                case -73: {
                    byte memUsed = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_USEDMEM:" + memUsed);
                    penStatus.usedMemory = memUsed;
                    callback.onUsedMemory(memUsed);
                    mainHandler.removeCallbacks(usedMemTimeout);
                }
                break;
                case -71: {
                    Boolean enable = data[2] == 1;
                    Log.e(TAG,"NOTIFY_AUTOONMODE:" + enable);
                    penStatus.autoOnMode = enable;
                    callback.onAutoOnMode(enable);
                    mainHandler.removeCallbacks(autoOnTimeout);
                }
                break;
                case -69: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_AUTOONMODE_STATUS:" + status);
                    callback.onAutoOnStatus(status);
                    mainHandler.removeCallbacks(autoOnStatusTimeout);
                }
                break;
                case -67: {
                    Boolean enable = data[2] == 1;
                    Log.e(TAG,"NOTIFY_BEEP:" + enable);
                    penStatus.beep = enable;
                    callback.onBeepReceived(enable);
                    mainHandler.removeCallbacks(beepTimeout);
                }
                break;
                case -65: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_BEEP_STATUS:" + status);
                    callback.onBeepStatus(status);
                    mainHandler.removeCallbacks(beepStatusTimeout);
                }
                break;
                case -63: {
                    byte[] b = new byte[4];
                    System.arraycopy(data, 2, b, 0, 4);
                    // A 32-bit little-endian byte count divided by 10 gives the record count.
                    // Example: 5000 bytes give 500 records.
                    int offlineDotCount = ((b[1] << 8) & 0xFF00 | (b[0] & 0xFF) | (b[2] << 16) & 0xFF0000 | (b[3] << 24) & ~0xFFFFFF) / 10;
                    offlineTotal = offlineDotCount;
                    Log.e(TAG,"NOTIFY_OFFLINE_INFO PEN_OFFLINELIST:" + offlineDotCount);
                    callback.onOfflineCount(offlineDotCount);
                    mainHandler.removeCallbacks(offlineListTimeout);
                }
                break;
                case -61: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_OFFLINE_UPLOAD_STATUS:" + status + ",firstDot=" + firstDot);
                    // A successful start resets progress, the stroke flag and the splitter, so
                    // offline strokes begin clean.
                    if (status) {
                        offlineFinished = false;
                        offlineProgress = 0;
                        firstDot = false;
                        dotSplitter.reset();
                        Log.e(TAG,"OFFLINE Start Success");
                    } else {
                        Log.e(TAG,"OFFLINE Start Failure");
                    }
                    // The same reply is reported as a continue status or an upload status, chosen
                    // by offlineCmdPending, which is then cleared.
                    if (offlineCmdPending) {
                        callback.onOfflineContinueStatus(status);
                    } else {
                        callback.onOfflineUploadStatus(status);
                    }
                    offlineCmdPending = false;
                    mainHandler.removeCallbacks(offlineUploadTimeout);
                    mainHandler.removeCallbacks(offlineContinueTimeout);
                }
                break;
                case -60: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_OFFLINE_STOP_STATUS:" + status);
                    if (status) {
                        // A successful stop discards queued records that have not been parsed yet.
                        packetQueue.clear();
                        dotSplitter.reset();
                    }
                    callback.onOfflineStopStatus(status);
                    mainHandler.removeCallbacks(offlineStopTimeout);
                }
                break;
                case -59: {
                    Log.e(TAG,"NOTIFY_OFFLINE_END_STATUS:" + (data[2] == 0x00));
                    offlineFinished = true;
                }
                break;
                case -57: {
                    Log.e(TAG,"NOTIFY_OFFLINE_COMFIRM_STATUS:" + (data[2] == 0x00));
                }
                break;
                case -55: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_OFFLINE_DELET_STATUS:" + status);
                    if (status) {
                        Log.e(TAG,"OFFLINE DELET DATA Success");
                        // Clearing the total stops progress counting for later offline data.
                        offlineTotal=0;
                    } else {
                        Log.e(TAG,"OFFLINE DELET DATA Failure");
                    }
                    callback.onOfflineDeleteStatus(status);
                    mainHandler.removeCallbacks(offlineDeleteTimeout);
                }
                break;
                case -52: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"111NOTIFY_OFFLINE_PAUSE_STATUS:" + status + ",gProgressNum=" + offlineProgress);
                    callback.onOfflinePauseStatus(status);
                    Log.e(TAG,"222NOTIFY_OFFLINE_PAUSE_STATUS:" + status + ",gProgressNum=" + offlineProgress);
                    mainHandler.removeCallbacks(offlinePauseTimeout);
                }
                break;
                case -51: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"111NOTIFY_OFFLINE_CONTINUE_STATUS:" + status);
                    callback.onOfflineContinueStatus(status);
                    Log.e(TAG,"222NOTIFY_OFFLINE_CONTINUE_STATUS:" + status);
                    offlineCmdPending = false;
                    mainHandler.removeCallbacks(offlineContinueTimeout);
                }
                break;
                case -47: {
                    byte level = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_SENSITIVITY:" + level);
                    // Dots decoded after this are scaled with the new level.
                    sensitivity = level;
                    penStatus.sensitivity = level;
                    callback.onSensitivityReceived(level);
                    mainHandler.removeCallbacks(sensitivityTimeout);
                }
                break;
                case -45: {
                    boolean status = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_SENSITIVITY_STATUS:" + status);
                    callback.onSensitivityStatus(status);
                    mainHandler.removeCallbacks(sensitivityStatusTimeout);
                }
                break;
                case -43: {
                    byte leds = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_LED:" + leds);
                    penStatus.led = leds;
                    callback.onLedReceived(leds);
                    // Delivers penStatus only when requestPenStatus armed it and nothing has
                    // cleared it since.
                    if (statusRetry > 0 && statusRequested) {
                        statusRequested = false;
                        statusRetry = 0;
                        callback.onPenStatus(penStatus);
                    }
                    mainHandler.removeCallbacks(ledTimeout);
                }
                break;
                case -41: {
                    boolean wstatus = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_LED_STATUS:" + wstatus);
                    callback.onLedStatus(wstatus);
                    mainHandler.removeCallbacks(ledStatusTimeout);
                }
                break;
                case -39: {
                    // Two 16-bit little-endian values; this reply cancels the timeout of the
                    // pressure request.
                    int infoA = (data[2] & 0xFF) + ((data[3] << 8) & 0xFF00);
                    int infoB = (data[4] & 0xFF) + ((data[5] << 8) & 0xFF00);
                    penStatus.infoA = infoA;
                    penStatus.infoB = infoB;
                    callback.onDeviceInfo(infoA, infoB);
                    mainHandler.removeCallbacks(pressureTimeout);
                }
                break;
                case -37: {
                    // When byte 2 is not 1, the text is version1*10 + version2, an underscore and
                    // byte 7; otherwise it is only the number. Example: 1, 2 and 5 give 12_5.
                    int type = data[1] & 0xFF;
                    int version1 = data[4] & 0xFF;
                    int version2 = data[5] & 0xFF;
                    String firmware;
                    if ((data[2] & 0xFF) != 1) {
                        int version3 = data[7] & 0xFF;
                        int v = version2 + version1 * 10;
                        if (version1 == 0) {
                            firmware = "" + v + "_" + version3;
                        } else {
                            firmware = "" + v + "_" + version3;
                        }
                    } else {
                        int v = version1 * 10 + version2;
                        if (version1 == 0) {
                            firmware = "" + v;
                        } else {
                            firmware = "" + v;
                        }
                    }
                    Log.e(TAG,"NOTIFY_MCUFIRMWARE:" + firmware);
                    penStatus.mcuFirmware = firmware;
                    callback.onMcuFirmwareReceived(firmware);
                    mainHandler.removeCallbacks(reqMcuFirmwareTimeout);
                }
                break;
                case -35: {
                    // Two 16-bit little-endian values joined by a space. Example: 01 00 02 00
                    // gives 1 2.
                    int Id1 = data[2] & 0xFF | (data[3] << 8) & 0xFF00;
                    int Id2 = data[4] & 0xFF | (data[5] << 8) & 0xFF00;
                    String CustomerId = Integer.toString(Id1) + " " + Integer.toString(Id2);
                    Log.e(TAG,"NOTIFY_CUSTOMER_ID:" + CustomerId);
                    penStatus.customerId = CustomerId;
                }
                break;
                case -33: {
                    Log.e(TAG,"NOTIFY_WRITE_CUSTOMERID:" + (data[2] == 0x00));
                }
                break;
                case -31: {
                    // The top bit of byte 2 picks the OID format: 1 reads 46 bits from bytes 8 to
                    // 13, and 0 reads 28 bits from bytes 10 to 13.
                    int oidFormat = data[2] >> 7 & 0x1;
                    long oidNumber = 0L;
                    if (oidFormat == 1) {
                        oidNumber = ((long) data[8] << 40 & 0x3F0000000000L) + ((long) data[9] << 32 & 0xFF00000000L)
                                + ((long) data[10] << 24 & 0xFF000000L) + (data[11] << 16 & 0xFF0000)
                                + (data[12] << 8 & 0xFF00) + (data[13] & 0xFF);
                    } else if (oidFormat == 0) {
                        oidNumber = (data[10] & 0xF) << 24 | (data[11] & 0xFF) << 16 | (data[12] & 0xFF) << 8 | (data[13] & 0xFF);
                    } else {
                        Log.e(TAG,"" + oidFormat);
                    }
                    Log.e(TAG,"penNotifyCommand NOTIFY_READ_OIDFORMAT:" + oidNumber);
                    // Only nonzero values with bit 4 of byte 2 clear are counted.
                    if (oidNumber != 0L && (data[2] & 0x10) == 0) {
                        // report a code only after it was read three times in a row
                        if (lastOid == oidNumber) {
                            // Example: the same value read three times gives counts 0, 1 and 2, so
                            // the third reading and each further repeat are reported. A different
                            // value resets the count.
                            oidRepeatCount++;
                        } else {
                            oidRepeatCount = 0;
                        }
                        lastOid = oidNumber;
                        if (oidNumber > 0L && oidRepeatCount >= 2) {
                            callback.onOidReceived(oidNumber);
                        }
                    }
                }
                break;
                case -29:
                    break;
                case -27: {
                    byte type = (byte) (data[2] & 0xFF);
                    // The new type changes the tilt constants for dots decoded from now on.
                    penType = type;
                    setPenModel(penType);
                    Log.e(TAG,"NOTIFY_PEN_TYPE penType:" + type);
                    String typeName = penTypeName(type);
                    penStatus.penType = typeName;
                    callback.onPenTypeReceived(typeName);
                    mainHandler.removeCallbacks(penTypeTimeout);
                }
                break;
                case -25: {
                    byte dotType = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_PEN_DOTTYPE :" + dotType);
                    penStatus.dotType = dotType;
                    callback.onDotTypeReceived(dotType);
                    mainHandler.removeCallbacks(dotTypeTimeout);
                }
                break;
                case -23: {
                    boolean dwstatus = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_WRITE_PEN_DATATYPE :" + dwstatus);
                    callback.onDataTypeWritten(dwstatus);
                    mainHandler.removeCallbacks(writeDataTypeTimeout);
                }
                break;
                case -21: {
                    byte datatype = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_READ_PEN_DATATYPE :" + datatype);
                    penStatus.dataType = datatype;
                    mainHandler.removeCallbacks(readDataTypeTimeout);
                }
                break;
                case -19: {
                    // This reply delivers penStatus every time and disarms a pending status
                    // request.
                    Boolean led = data[2] == 0x01;
                    Log.e(TAG,"NOTIFY_PENENABLE_LED :" + led);
                    penStatus.ledEnabled = led;
                    callback.onLedEnabled(led);
                    callback.onPenStatus(penStatus);
                    if (statusRetry > 0 && statusRequested) {
                        statusRequested = false;
                        statusRetry = 0;
                    }
                    mainHandler.removeCallbacks(penLedTimeout);
                }
                break;
                case -17: {
                    boolean dwled = data[2] == 0x00;
                    Log.e(TAG,"NOTIFY_WRITE_PENENABLE_LED :" + dwled);
                    callback.onLedWritten(dwled);
                    mainHandler.removeCallbacks(writeLedTimeout);
                }
                break;
                case -16: {
                    byte appled = (byte) (data[2] & 0xFF);
                    Log.e(TAG,"NOTIFY_WRITE_CHANGE_APPLED :" + appled);
                    callback.onChangeApplied(appled);
                }
                break;
                case -13: {
                    Log.e(TAG,"NOTIFY_WRITE_PENPOINT_PARA :" + (data[2] == 0x00));
                }
                break;
                default:
                    Log.e(TAG,"");
                    break;
            }
        }
    }

    /**
     * Declared payload length, clamped to the bytes after the two header bytes. Example: a length
     * byte of 20 in a 12-byte packet gives 10, and fewer than 2 bytes give 0.
     */
    private static int payloadLength(byte[] data) {
        if (data.length < 2) {
            return 0;
        }
        return Math.min(data[1] & 0xFF, data.length - 2);
    }

    // ── Debug output ────────────────────────────────────────────────────
    private void logDot(Dot dot) {
        // Writes a readable line for each dot. The time is the reference date plus the timestamp,
        // and a parse failure leaves the time text empty.
        String text = "";
        try {
            Date baseDate = timeFormat.parse("");
            Date dotDate = new Date(baseDate.getTime() + dot.timestamp);
            text = timeFormat.format(dotDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        float pointX = (float) dot.x + (float) ((float) dot.fx / 100.0);
        float pointY = (float) dot.y + (float) ((float) dot.fy / 100.0);
        FileLogger.write("timer: " + text
                + " BookID: " + dot.bookId
                + " PageID: " + dot.pageId
                + " Counter: " + dot.counter
                + "  pointX: " + pointX
                + "  pointY: " + pointY
                + "  force: " + dot.force
                + "  angle: " + dot.angle, "", "dot.txt");
    }

    // ── First dots correction ───────────────────────────────────────────
    private void processFourDots() {
        // Checks the four held dots for outliers using turns and distance ratios; these are the
        // pen-down and three moves, or with upInBuffer the lift as fourth. It marks the dots the
        // flush must skip and may move dot 0 onto the line through dots 1 and 2. It then rebuilds
        // the filter window and prev and cur, plus next when there is a lift. With a lift it also
        // rewrites coordX and coordY for the lift dot.
        int[] angles = new int[4];
        for (int i = 0; i < 4; i++) {
            bufferXArr[i] = dotBuffer[i].x + dotBuffer[i].fx / 128.0F;
            bufferYArr[i] = dotBuffer[i].y + dotBuffer[i].fy / 128.0F;
            angles[i] = dotBuffer[i].angle;
            // Slot 3 is cleared here, and both callers mark it again because that dot is emitted
            // separately.
            dotDropped[i] = false;
        }
        int turn012 = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]));
        int turn013 = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[3], bufferYArr[3]));
        int turn023 = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[2], bufferYArr[2]),
                angleBetween(bufferXArr[2], bufferYArr[2], bufferXArr[3], bufferYArr[3]));
        int turn123 = angleDiff(angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]),
                angleBetween(bufferXArr[2], bufferYArr[2], bufferXArr[3], bufferYArr[3]));
        // Zero distances are replaced by 1e-06 so the ratios below stay finite.
        double dist01 = Math.sqrt((bufferXArr[1] - bufferXArr[0]) * (bufferXArr[1] - bufferXArr[0])
                + (bufferYArr[1] - bufferYArr[0]) * (bufferYArr[1] - bufferYArr[0]));
        if (dist01 == 0.0) {
            dist01 = 1e-06;
        }
        double dist02 = Math.sqrt((bufferXArr[2] - bufferXArr[0]) * (bufferXArr[2] - bufferXArr[0])
                + (bufferYArr[2] - bufferYArr[0]) * (bufferYArr[2] - bufferYArr[0]));
        if (dist02 == 0.0) {
            dist02 = 1e-06;
        }
        double dist03 = Math.sqrt((bufferXArr[3] - bufferXArr[0]) * (bufferXArr[3] - bufferXArr[0])
                + (bufferYArr[3] - bufferYArr[0]) * (bufferYArr[3] - bufferYArr[0]));
        if (dist03 == 0.0) {
            dist03 = 1e-06;
        }
        double dist12 = Math.sqrt((bufferXArr[2] - bufferXArr[1]) * (bufferXArr[2] - bufferXArr[1])
                + (bufferYArr[2] - bufferYArr[1]) * (bufferYArr[2] - bufferYArr[1]));
        if (dist12 == 0.0) {
            dist12 = 1e-06;
        }
        double dist13 = Math.sqrt((bufferXArr[3] - bufferXArr[1]) * (bufferXArr[3] - bufferXArr[1])
                + (bufferYArr[3] - bufferYArr[1]) * (bufferYArr[3] - bufferYArr[1]));
        if (dist13 == 0.0) {
            dist13 = 1e-06;
        }
        double dist23 = Math.sqrt((bufferXArr[3] - bufferXArr[2]) * (bufferXArr[3] - bufferXArr[2])
                + (bufferYArr[3] - bufferYArr[2]) * (bufferYArr[3] - bufferYArr[2]));
        if (dist23 == 0.0) {
            dist23 = 1e-06;
        }
        // Dot 3 came back near dot 0 after two sharp turns, while dots 1 and 2 sit close together
        // far from it. Dots 1 and 2 are dropped, and the window keeps dots 0 and 3.
        if (turn013 > 135 && turn023 > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 >= 3.0
                && dist13 / dist12 >= 3.0) {
            dotDropped[1] = true;
            dotDropped[2] = true;
            sampleXArr[1] = sampleXArr[3];
            sampleYArr[1] = sampleYArr[3];
            sampleCount = 2;
            prevX = sampleXArr[0];
            prevY = sampleYArr[0];
            curX = sampleXArr[3];
            curY = sampleYArr[3];
        } else {
            double midRatio = dist12 / dist23;
            // Two tight pairs far apart: every cross distance exceeds ratioThreshold times both
            // pair gaps, and the middle gap is over 3. The choice is left to the next move through
            // pendingReorder.
            if (dist02 / dist01 > ratioThreshold && dist03 / dist01 > ratioThreshold && dist12 / dist01 > ratioThreshold
                    && dist13 / dist01 > ratioThreshold && dist02 / dist23 > ratioThreshold
                    && dist03 / dist23 > ratioThreshold && midRatio > ratioThreshold && dist13 / dist23 > ratioThreshold
                    && dist01 > 0.001 && dist23 > 0.001 && dist12 > 3.0) {
                pendingReorder = true;
            } else if (turn013 > 135 && turn023 > 135 && dist03 < dist01 && dist03 < dist02 && dist23 / dist12 < 3.0
                    && dist13 / dist12 < 3.0 && dist12 / dist02 < 3.0 && dist01 > 1.5) {
                // This branch has the same return shape with comparable gaps and a first step over
                // 1.5. If dots 0, 1 and 2 are degenerate or nearly straight (turn under 20 or over
                // 160), dot 0 is dropped. Otherwise dot 0 is projected onto the line through dots
                // 1 and 2.
                if (bufferXArr[0] == bufferXArr[1] && bufferXArr[1] == bufferXArr[2]
                        || bufferYArr[0] == bufferYArr[1] && bufferYArr[1] == bufferYArr[2]
                        || bufferXArr[1] == bufferXArr[2] && bufferYArr[1] == bufferYArr[2] || turn012 < 20 || turn012 > 160) {
                    dotDropped[0] = true;
                    sampleXArr[0] = sampleXArr[1];
                    sampleYArr[0] = sampleYArr[1];
                    sampleXArr[1] = sampleXArr[2];
                    sampleYArr[1] = sampleYArr[2];
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    sampleCount = 3;
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[2];
                        nextY = sampleYArr[2];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                    }
                } else {
                    // project the first dot onto the line through the second and third dots
                    double slope;
                    // Moves dot 0 along the axis that needs the smaller shift. Example: line y =
                    // 2x and dot (1, 4) give projY 2 and projX 2. The x shift of 1 is not larger
                    // than the y shift of 2, so x becomes 2 and the dot lands at (2, 4). A
                    // vertical line uses a 1e-06 run.
                    if (bufferXArr[1] == bufferXArr[2]) {
                        slope = (bufferYArr[2] - bufferYArr[1]) / 1e-06;
                    } else {
                        slope = (bufferYArr[2] - bufferYArr[1]) / (bufferXArr[2] - bufferXArr[1]);
                    }
                    double intercept = bufferYArr[1] - bufferXArr[1] * slope;
                    double projY = bufferXArr[0] * slope + intercept;
                    double projX = (bufferYArr[0] - intercept) / slope;
                    if (Math.abs(bufferXArr[0] - projX) > Math.abs(bufferYArr[0] - projY)) {
                        int whole = (int) projY;
                        dotBuffer[0].y = whole;
                        dotBuffer[0].fy = (int) ((projY - (float) whole) * 128.0);
                    } else {
                        int whole = (int) projX;
                        dotBuffer[0].x = whole;
                        dotBuffer[0].fx = (int) ((projX - (float) whole) * 128.0);
                    }
                    float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                    float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                    // A projected dot that ends more than three times dist12 from dot 1 is
                    // dropped.
                    if (Math.sqrt((bufferXArr[1] - firstX) * (bufferXArr[1] - firstX)
                            + (bufferYArr[1] - firstY) * (bufferYArr[1] - firstY)) / dist12 > 3.0) {
                        dotDropped[0] = true;
                    }
                }
                // The window drops its oldest point; prev and cur, and next when there is a lift,
                // come from the shifted points.
                sampleCount = 3;
                if (upInBuffer) {
                    prevX = sampleXArr[1];
                    prevY = sampleYArr[1];
                    curX = sampleXArr[2];
                    curY = sampleYArr[2];
                    nextX = sampleXArr[3];
                    nextY = sampleYArr[3];
                } else {
                    prevX = sampleXArr[2];
                    prevY = sampleYArr[2];
                    curX = sampleXArr[3];
                    curY = sampleYArr[3];
                }
                sampleXArr[0] = sampleXArr[1];
                sampleYArr[0] = sampleYArr[1];
                sampleXArr[1] = sampleXArr[2];
                sampleYArr[1] = sampleYArr[2];
                sampleXArr[2] = sampleXArr[3];
                sampleYArr[2] = sampleYArr[3];
            } else {
                angleDiff(angles[0], angles[1]);
                angleDiff(angles[1], angles[2]);
                angleDiff(angles[2], angles[0]);
                turnAngle = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                        angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]));
                // Counter gap with wrap at 247. Example: 246 followed by 1 gives 2. Equal counters
                // give 0, which makes speed01 infinite.
                int counterGap = (dotBuffer[1].counter + 247 - dotBuffer[0].counter) % 247;
                double seg01 = Math.sqrt((bufferXArr[1] - bufferXArr[0]) * (bufferXArr[1] - bufferXArr[0])
                        + (bufferYArr[1] - bufferYArr[0]) * (bufferYArr[1] - bufferYArr[0]));
                double seg12 = Math.sqrt((bufferXArr[2] - bufferXArr[1]) * (bufferXArr[2] - bufferXArr[1])
                        + (bufferYArr[2] - bufferYArr[1]) * (bufferYArr[2] - bufferYArr[1]));
                double seg02 = Math.sqrt((bufferXArr[2] - bufferXArr[0]) * (bufferXArr[2] - bufferXArr[0])
                        + (bufferYArr[2] - bufferYArr[0]) * (bufferYArr[2] - bufferYArr[0]));
                if (seg01 == 0.0) {
                    seg01 = 1e-06;
                }
                if (seg12 == 0.0) {
                    seg12 = 1e-06;
                }
                if (seg02 == 0.0) {
                    seg02 = 1e-06;
                }
                double speed01 = seg01 / counterGap;
                double speedToSeg12 = speed01 / seg12;
                double seg02ToSeg12 = seg02 / seg12;
                double speedToSeg02 = speed01 / seg02;
                double seg12ToSeg02 = seg12 / seg02;
                // Dot 0 looks like an outlier when its per-count step and the span 0-2 are both
                // long relative to segment 1-2, under any of four threshold sets.
                if (speedToSeg12 > 3.0 && seg02ToSeg12 > 3.0 && turnAngle > 45 && seg12 > 0.08
                        || speedToSeg12 > 15.0 && seg02ToSeg12 > 15.0 && seg12 > 0.08
                        || speedToSeg12 > 10.0 && seg02ToSeg12 > 10.0 && seg12 > 0.6
                        || speedToSeg12 > 3.0 && seg02ToSeg12 > 3.0 && dist01 / dist23 > 3.0) {
                    // With usable geometry and a turn of 20 to 160 degrees, dot 0 is projected and
                    // the method returns; otherwise dot 0 is dropped below.
                    if ((bufferXArr[0] != bufferXArr[1] || bufferXArr[1] != bufferXArr[2])
                            && (bufferYArr[0] != bufferYArr[1] || bufferYArr[1] != bufferYArr[2])
                            && (bufferXArr[1] != bufferXArr[2] || bufferYArr[1] != bufferYArr[2]) && turnAngle >= 20
                            && turnAngle <= 160) {
                        double slope;
                        if (bufferXArr[1] == bufferXArr[2]) {
                            slope = (bufferYArr[2] - bufferYArr[1]) / 1e-06;
                        } else {
                            slope = (bufferYArr[2] - bufferYArr[1]) / (bufferXArr[2] - bufferXArr[1]);
                        }
                        double intercept = bufferYArr[1] - bufferXArr[1] * slope;
                        double projY = bufferXArr[0] * slope + intercept;
                        double projX = (bufferYArr[0] - intercept) / slope;
                        if (Math.abs(bufferXArr[0] - projX) > Math.abs(bufferYArr[0] - projY)) {
                            int whole = (int) projY;
                            dotBuffer[0].y = whole;
                            dotBuffer[0].fy = (int) ((projY - (float) whole) * 128.0);
                        } else {
                            int whole = (int) projX;
                            dotBuffer[0].x = whole;
                            dotBuffer[0].fx = (int) ((projX - (float) whole) * 128.0);
                        }
                        float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                        float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                        if (Math.sqrt((bufferXArr[1] - firstX) * (bufferXArr[1] - firstX)
                                + (bufferYArr[1] - firstY) * (bufferYArr[1] - firstY)) / dist12 > 3.0) {
                            dotDropped[0] = true;
                        }
                        sampleCount = 3;
                        if (upInBuffer) {
                            prevX = sampleXArr[1];
                            prevY = sampleYArr[1];
                            curX = sampleXArr[2];
                            curY = sampleYArr[2];
                            nextX = sampleXArr[3];
                            nextY = sampleYArr[3];
                        } else {
                            prevX = sampleXArr[2];
                            prevY = sampleYArr[2];
                            curX = sampleXArr[3];
                            curY = sampleYArr[3];
                        }
                        sampleXArr[0] = sampleXArr[1];
                        sampleYArr[0] = sampleYArr[1];
                        sampleXArr[1] = sampleXArr[2];
                        sampleYArr[1] = sampleYArr[2];
                        sampleXArr[2] = sampleXArr[3];
                        sampleYArr[2] = sampleYArr[3];
                        return;
                    }
                    dotDropped[0] = true;
                    if (upInBuffer) {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                        nextX = sampleXArr[3];
                        nextY = sampleYArr[3];
                    } else {
                        prevX = sampleXArr[2];
                        prevY = sampleYArr[2];
                        curX = sampleXArr[3];
                        curY = sampleYArr[3];
                    }
                    sampleXArr[0] = sampleXArr[1];
                    sampleYArr[0] = sampleYArr[1];
                    sampleXArr[1] = sampleXArr[2];
                    sampleYArr[1] = sampleYArr[2];
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    sampleCount = 3;
                }
                double seg12ToSpeed = seg12 / speed01;
                double seg12ToSeg02b = seg12 / seg02;
                double speedToSeg02b = speed01 / seg02;
                // Dot 1 is dropped as a spike when segment 1-2 and the per-count first step are
                // both long relative to the span 0-2.
                if (seg12ToSeg02b > 3.0 && speedToSeg02b > 3.0 && turnAngle > 45 && seg02 > 0.08
                        || seg12ToSeg02b > 15.0 && speedToSeg02b > 15.0 && seg02 > 0.06
                        || Math.max(seg12ToSeg02b, speedToSeg02b) * seg02 > 1.5 && seg12ToSeg02b > 15.0 && speedToSeg02b > 15.0) {
                    dotDropped[1] = true;
                }
                // For a near reversal (over 135 degrees) with nothing dropped yet, one more check
                // drops either dot 0 or dot 1.
                if (!dotDropped[0] && !dotDropped[1]) {
                    double speedToSeg12c = speed01 / seg12;
                    double seg02ToSeg12c = seg02 / seg12;
                    double seg12ToSeg02c = seg12 / seg02;
                    double speedToSeg02c = speed01 / seg02;
                    turnAngle = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                            angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]));
                    if (turnAngle > 135) {
                        if (speedToSeg12c > 3.0 && seg12ToSeg02c > 3.0 && seg12 > 0.08) {
                            dotDropped[0] = true;
                        } else if (seg12ToSeg02c > 3.0 && speedToSeg02c > 3.0 && seg02 > 0.08) {
                            dotDropped[1] = true;
                        }
                    }
                }
                double dist12ToDist01 = dist12 / dist01;
                double dist02ToDist01 = dist02 / dist01;
                // Dot 2 is dropped when it is far from both earlier dots relative to dist01. The
                // exception is when the middle gaps are even (ratio 0.66 to 1.5) and the run 1-2-3
                // turns less than 20 degrees.
                if ((dist12ToDist01 > 3.0 && dist02ToDist01 > 3.0 && turn012 > 45 && dist12 > 1.5
                        || dist12ToDist01 > 15.0 && dist02ToDist01 > 15.0 && dist12 > 1.5)
                        && (!(midRatio > 0.66) || !(midRatio < 1.5) || turn123 >= 20)) {
                    dotDropped[2] = true;
                    sampleCount = 3;
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[3];
                        nextY = sampleYArr[3];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[3];
                        curY = sampleYArr[3];
                    }
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                }
                // The following blocks apply each drop to the window; next is set only when a lift
                // is in the buffer.
                if (dotDropped[0]) {
                    sampleXArr[0] = sampleXArr[1];
                    sampleYArr[0] = sampleYArr[1];
                    sampleXArr[1] = sampleXArr[2];
                    sampleYArr[1] = sampleYArr[2];
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    sampleCount = 3;
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[2];
                        nextY = sampleYArr[2];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                    }
                }
                if (dotDropped[1]) {
                    sampleXArr[1] = sampleXArr[2];
                    sampleYArr[1] = sampleYArr[2];
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[2];
                        nextY = sampleYArr[2];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                    }
                    sampleCount = 3;
                }
                if (dotDropped[2]) {
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    sampleCount = 3;
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[2];
                        nextY = sampleYArr[2];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                    }
                }
                // With no drop, the window just shifts by one.
                if (!dotDropped[0] && !dotDropped[1] && !dotDropped[2]) {
                    sampleCount = 3;
                    sampleXArr[0] = sampleXArr[1];
                    sampleYArr[0] = sampleYArr[1];
                    sampleXArr[1] = sampleXArr[2];
                    sampleYArr[1] = sampleYArr[2];
                    sampleXArr[2] = sampleXArr[3];
                    sampleYArr[2] = sampleYArr[3];
                    if (upInBuffer) {
                        prevX = sampleXArr[0];
                        prevY = sampleYArr[0];
                        curX = sampleXArr[1];
                        curY = sampleYArr[1];
                        nextX = sampleXArr[2];
                        nextY = sampleYArr[2];
                    } else {
                        prevX = sampleXArr[1];
                        prevY = sampleYArr[1];
                        curX = sampleXArr[2];
                        curY = sampleYArr[2];
                    }
                }
                if (upInBuffer) {
                    // correct the pen-up position when the stroke ends within the buffered dots
                    float startX = bufferXArr[1];
                    // Uses the last three kept points as start, mid and end, skipping a dropped
                    // dot 1 or 2.
                    float startY = bufferYArr[1];
                    float midX = bufferXArr[2];
                    float midY = bufferYArr[2];
                    float endX = bufferXArr[3];
                    float endY = bufferYArr[3];
                    int endCounter = dotBuffer[3].counter;
                    int midCounter = dotBuffer[2].counter;
                    if (dotDropped[2]) {
                        startX = bufferXArr[0];
                        startY = bufferYArr[0];
                        midX = bufferXArr[1];
                        midY = bufferYArr[1];
                        endX = bufferXArr[3];
                        endY = bufferYArr[3];
                        midCounter = dotBuffer[1].counter;
                    } else if (dotDropped[1]) {
                        startX = bufferXArr[0];
                        startY = bufferYArr[0];
                        midX = bufferXArr[2];
                        midY = bufferYArr[2];
                        endX = bufferXArr[3];
                        endY = bufferYArr[3];
                        midCounter = dotBuffer[2].counter;
                    }
                    int endTurn = angleDiff(angleBetween(startX, startY, midX, midY), angleBetween(startX, startY, endX, endY));
                    double firstLen = Math.sqrt((midX - startX) * (midX - startX) + (midY - startY) * (midY - startY));
                    if (firstLen == 0.0) {
                        firstLen = 1e-06;
                    }
                    double secondLen = Math.sqrt((endY - midY) * (endY - midY) + (endX - midX) * (endX - midX));
                    if (secondLen == 0.0) {
                        secondLen = 1e-06;
                    }
                    double lenRatio = secondLen / firstLen;
                    int step;
                    // Counter steps between mid and end, with wrap at 247.
                    if (endCounter > midCounter) {
                        step = endCounter - midCounter;
                    } else {
                        step = endCounter + 247 - midCounter;
                    }
                    double speedRatio = secondLen / step / firstLen;
                    // Same lift correction as in Pen Up. A nearly straight jump is replaced by
                    // extrapolating from start to mid over step + 1 steps, and a sharp turn one
                    // count after mid snaps the lift to mid. The results go into coordX and
                    // coordY.
                    if (speedRatio > 15.0 && endTurn < 30 && firstLen > 0.1 || speedRatio > 6.0 && endTurn < 30 && secondLen > 3.0) {
                        float extrapY = (step + 1) * midY - startY * step;
                        int scaledX = (int) (((step + 1) * midX - step * startX) * 100.0F);
                        coordX = scaledX / 100;
                        fractionX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (100.0F * extrapY);
                        coordY = scaledY / 100;
                        fractionY = scaledY % 100 * 128 / 100;
                    }
                    if (endTurn >= turnThreshold && step == 1) {
                        int scaledX = (int) (100.0F * midX);
                        coordX = scaledX / 100;
                        fractionX = scaledX % 100 * 128 / 100;
                        int scaledY = (int) (100.0F * midY);
                        coordY = scaledY / 100;
                        fractionY = scaledY % 100 * 128 / 100;
                    }
                }
            }
        }
    }

    /**
     * Checks three held dots (pen-down, one move and the lift) for outliers with the same ratios
     * as processFourDots. It may project dot 0 onto the line through dots 1 and 2, and sets
     * dotDropped and the window size. Slot 3 is marked dropped and the loop clears slots 0 to 2.
     */
    private void processThreeDots() {
        int[] angles = new int[3];
        dotDropped[3] = true;
        for (int i = 0; i < 3; i++) {
            bufferXArr[i] = dotBuffer[i].x + dotBuffer[i].fx / 128.0F;
            bufferYArr[i] = dotBuffer[i].y + dotBuffer[i].fy / 128.0F;
            angles[i] = dotBuffer[i].angle;
            dotDropped[i] = false;
        }
        turnAngle = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]));
        // Counter gap with wrap at 247; equal counters give 0 and an infinite speed01.
        int counterGap = (dotBuffer[1].counter + 247 - dotBuffer[0].counter) % 247;
        double seg01 = Math.sqrt((bufferXArr[1] - bufferXArr[0]) * (bufferXArr[1] - bufferXArr[0])
                + (bufferYArr[1] - bufferYArr[0]) * (bufferYArr[1] - bufferYArr[0]));
        double seg12 = Math.sqrt((bufferXArr[2] - bufferXArr[1]) * (bufferXArr[2] - bufferXArr[1])
                + (bufferYArr[2] - bufferYArr[1]) * (bufferYArr[2] - bufferYArr[1]));
        double seg02 = Math.sqrt((bufferXArr[2] - bufferXArr[0]) * (bufferXArr[2] - bufferXArr[0])
                + (bufferYArr[2] - bufferYArr[0]) * (bufferYArr[2] - bufferYArr[0]));
        if (seg01 == 0.0) {
            seg01 = 1e-06;
        }
        if (seg12 == 0.0) {
            seg12 = 1e-06;
        }
        if (seg02 == 0.0) {
            seg02 = 1e-06;
        }
        double speed01 = seg01 / counterGap;
        double speedToSeg12 = speed01 / seg12;
        double seg02ToSeg12 = seg02 / seg12;
        double speedToSeg02 = speed01 / seg02;
        double seg12ToSeg02 = seg12 / seg02;
        // Dot 0 test; a projection returns early and skips the window updates.
        if (speedToSeg12 > 3.0 && seg02ToSeg12 > 3.0 && turnAngle > 45 && seg12 > 0.08
                || speedToSeg12 > 15.0 && seg02ToSeg12 > 15.0 && seg12 > 0.08) {
            if ((bufferXArr[0] != bufferXArr[1] || bufferXArr[1] != bufferXArr[2])
                    && (bufferYArr[0] != bufferYArr[1] || bufferYArr[1] != bufferYArr[2])
                    && (bufferXArr[1] != bufferXArr[2] || bufferYArr[1] != bufferYArr[2]) && turnAngle >= 20
                    && turnAngle <= 160) {
                double slope;
                if (bufferXArr[1] == bufferXArr[2]) {
                    slope = (bufferYArr[2] - bufferYArr[1]) / 1e-06;
                } else {
                    slope = (bufferYArr[2] - bufferYArr[1]) / (bufferXArr[2] - bufferXArr[1]);
                }
                double intercept = bufferYArr[1] - bufferXArr[1] * slope;
                double projY = bufferXArr[0] * slope + intercept;
                double projX = (bufferYArr[0] - intercept) / slope;
                if (Math.abs(bufferXArr[0] - projX) > Math.abs(bufferYArr[0] - projY)) {
                    int whole = (int) projY;
                    dotBuffer[0].y = whole;
                    dotBuffer[0].fy = (int) ((projY - (float) whole) * 128.0);
                } else {
                    int whole = (int) projX;
                    dotBuffer[0].x = whole;
                    dotBuffer[0].fx = (int) ((projX - (float) whole) * 128.0);
                }
                float firstX = dotBuffer[0].x + dotBuffer[0].fx / 128.0F;
                float firstY = dotBuffer[0].y + dotBuffer[0].fy / 128.0F;
                if (Math.sqrt((bufferXArr[1] - firstX) * (bufferXArr[1] - firstX)
                        + (bufferYArr[1] - firstY) * (bufferYArr[1] - firstY)) / seg12 > 3.0) {
                    dotDropped[0] = true;
                }
                return;
            }
            dotDropped[0] = true;
        }
        double seg12ToSpeed = seg12 / speed01;
        double seg12ToSeg02b = seg12 / seg02;
        double speedToSeg02b = speed01 / seg02;
        double seg02ToSpeed = seg02 / speed01;
        // Dot 1 is dropped as a spike when segment 1-2 and the per-count first step are long
        // relative to the span 0-2.
        if (seg12ToSeg02b > 3.0 && speedToSeg02b > 3.0 && turnAngle > 45 || seg12ToSeg02b > 15.0 && speedToSeg02b > 15.0) {
            dotDropped[1] = true;
        }
        if (!dotDropped[0] && !dotDropped[1]) {
            double speedToSeg12c = speed01 / seg12;
            double seg02ToSeg12c = seg02 / seg12;
            double seg12ToSeg02c = seg12 / seg02;
            double speedToSeg02c = speed01 / seg02;
            turnAngle = angleDiff(angleBetween(bufferXArr[0], bufferYArr[0], bufferXArr[1], bufferYArr[1]),
                    angleBetween(bufferXArr[1], bufferYArr[1], bufferXArr[2], bufferYArr[2]));
            if (turnAngle > 135) {
                if (speedToSeg12c > 3.0 && seg12ToSeg02c > 3.0) {
                    dotDropped[0] = true;
                } else if (seg12ToSeg02c > 3.0 && speedToSeg02c > 3.0 && seg02 > 0.08) {
                    dotDropped[1] = true;
                }
            }
        }
        double seg12ToSpeedB = seg12 / speed01;
        double seg02ToSpeedB = seg02 / speed01;
        // The lift dot in slot 2 is dropped when segment 1-2 and the span 0-2 are both long
        // relative to the per-count first step.
        if ((seg12ToSpeedB > 3.0 && seg02ToSpeedB > 3.0 && turnAngle > 45 || seg12ToSpeedB > 15.0 && seg02ToSpeedB > 15.0)
                && upInBuffer) {
            dotDropped[2] = true;
        }
        // Applies the drops to the window: without dot 0 or dot 1, it shrinks to two points.
        if (dotDropped[0]) {
            sampleXArr[0] = sampleXArr[1];
            sampleYArr[0] = sampleYArr[1];
            sampleXArr[1] = sampleXArr[2];
            sampleYArr[1] = sampleYArr[2];
            sampleCount = 2;
        }
        if (dotDropped[1]) {
            sampleXArr[1] = sampleXArr[2];
            sampleYArr[1] = sampleYArr[2];
            sampleCount = 2;
        }
        if (dotDropped[2] && upInBuffer) {
            sampleCount = 2;
        }
        // With nothing dropped, the three-point stage from Pen Move decides whether the lift
        // stays; counterDelta is whatever the latest move left.
        if (!dotDropped[0] && !dotDropped[1] && !dotDropped[2] && upInBuffer) {
            sampleCount = 3;
            stageAnglesArr[0] = angleDiff(angleBetween(sampleXArr[0], sampleYArr[0], sampleXArr[1], sampleYArr[1]),
                    angleBetween(sampleXArr[1], sampleYArr[1], sampleXArr[2], sampleYArr[2]));
            double firstLen = Math.sqrt((sampleXArr[1] - sampleXArr[0]) * (sampleXArr[1] - sampleXArr[0])
                    + (sampleYArr[1] - sampleYArr[0]) * (sampleYArr[1] - sampleYArr[0]));
            if (firstLen == 0.0) {
                firstLen = 1e-06;
            }
            double speed = Math.sqrt((sampleXArr[2] - sampleXArr[1]) * (sampleXArr[2] - sampleXArr[1])
                    + (sampleYArr[2] - sampleYArr[1]) * (sampleYArr[2] - sampleYArr[1])) / counterDelta;
            if (speed == 0.0) {
                speed = 1e-06;
            }
            double ratio = speed / firstLen;
            // Small turn: fast or high-ratio lifts are dropped and the rest are kept; a sharp turn
            // always drops the lift.
            if (stageAnglesArr[0] < distanceThreshold) {
                if (!(ratio < gapThreshold) && !(speed < speedThreshold)) {
                    dotDropped[2] = true;
                    sampleCount = 2;
                } else if (ratio > gapThreshold * 2 && firstLen > 0.1) {
                    dotDropped[2] = true;
                    sampleCount = 2;
                } else {
                    dotDropped[2] = false;
                    sampleCount = 3;
                }
            } else {
                dotDropped[2] = true;
                sampleCount = 2;
            }
        }
    }

    /**
     * Queue element holding the raw notification bytes and whether they came from the online data
     * characteristic.
     */
    public class DataPacket {
        public byte[] data;
        public boolean online;
    }
}
