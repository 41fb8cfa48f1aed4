/*
 * Turns pen reports into Dot callbacks. The UsbController listener passes each report to
 * onReceive, which routes ten-byte position records through parsePacket and notification payloads
 * to onNotify. parsePacket decodes position, force, tilt angle and a wrapping sequence number,
 * holds back each stroke's first dots and its end for outlier tests in checkFirstPoints3,
 * checkFirstPoints4 and its own point window, and writes every dot it keeps into the shared
 * dotPacket buffer. parseRawPacket decodes that buffer again, applies a tilt offset and hands the
 * dot to handleDot, which tracks stroke state and forwards through DotFilter. getInstance must run
 * before connect, which reads the context it stores.
 */
package com.midera.tqlpenline;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.midera.tqlpenline.a.PenCallback;
import com.midera.tqlpenline.b.PenLog;
import com.midera.tqlpenline.b.UsbController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Almost all fields are decoder state carried from one record to the next, so records must reach
 * parsePacket in arrival order through one instance. strokeActive and penListener are static, so
 * every instance, including any built with the public constructor, shares them.
 */
public class PenCommAgent {

    private static final String tqlDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";
    private static PenCallback penListener;
    private static Context appContext;
    private static PenCommAgent instance;
    private static boolean ready = false;
    /**
     * True from the first positive-force dot that handleDot accepts until the next zero-force dot;
     * parseRawPacket reads it to recompute the tilt offset from scratch at the start of a stroke.
     */
    private static boolean strokeActive = false;
    /**
     * Parses the fixed reference time that online Pen Down stamps are measured from, in the
     * device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PenStatus status = new PenStatus();
    private UsbController usbController;
    /**
     * Selects the branch in scaleForce; the value 2 matches no case there, so forces pass through
     * unchanged.
     */
    private byte forceMode = 2;
    /**
     * Inputs of calcCosOffset and calcSinOffset: the offset vector has length radius, points at
     * angleOffset plus the pen angle in degrees, and each component is divided by scaleX or
     * scaleY.
     */
    private double radius = 2.9431;
    private int angleOffset = 180;
    private double scaleX = 1.524;
    private double scaleY = 1.524;
    /**
     * Reference angles for the tilt offset: lastAngleA is the angle the current offset was
     * computed from, and lastAngleB follows the angle while it changes by less than 10 degrees per
     * dot.
     */
    private int lastAngleA = 0;
    private int lastAngleB = 0;
    /**
     * penUp stops repeated zero-force records from producing more than one Pen Up per stroke;
     * upCount counts suppressed zero-force records of the 0xB0 layout, which emits Pen Up only
     * once it reaches 2, and every Pen Up sets it to 3.
     */
    private boolean penUp = false;
    private int upCount = 0;
    /**
     * Shared output buffer that every emitted dot is written into before sendDotPacket; its layout
     * depends on the extended flag, and Pen Down reuses its contents to resend the previous dot
     * with zero force.
     */
    private byte[] dotPacket = new byte[62];
    /**
     * Window of recent stroke positions used by the Pen Move and Pen Up tests; trailCount says how
     * many leading slots hold current points.
     */
    private float[] trailX = new float[5];
    private float[] trailY = new float[5];
    /**
     * angles[0] is the turn at the middle of a three-point window, angles[1] the turn at the third
     * point of a four-point window.
     */
    private int[] angles = new int[2];
    /**
     * When true, the record saved in the pend fields is sent before the current dot, but only in
     * the extended layout.
     */
    private boolean pendingMove = false;
    /**
     * angleLimit is reset on each move from the step length; distLimit1 bounds the segment-length
     * ratio and distLimit2 the per-sequence segment length in the jump tests.
     */
    private int angleLimit = 30;
    private int distLimit1 = 6;
    private int distLimit2 = 10;
    /**
     * Records since the last Pen Down: 0 at the down, and 1 to 3 for the records whose dots go
     * into firstDots.
     */
    private int pointIndex = 0;
    /**
     * Float positions of firstDots rebuilt by checkFirstPoints3 and checkFirstPoints4, with the
     * fraction read as 1/128 units.
     */
    private float[] firstX = new float[5];
    private float[] firstY = new float[5];
    private boolean firstPointsDone = false;
    /**
     * lifted becomes true at any Pen Up and penDown at any Pen Down; together they detect a stroke
     * that ended without a Pen Up record.
     */
    private boolean lifted = false;
    private boolean penDown = false;
    /**
     * Set when the four-point test rejects a point at a sharp corner; cleared by the general Pen
     * Up path.
     */
    private int cornerFlag = 0;
    /**
     * Position of the current stroke's Pen Down, compared at the next Pen Down with where the
     * stroke got to.
     */
    private float startX = 0.0F;
    private float startY = 0.0F;
    /**
     * Set by checkFirstPoints4 when the first four points form two tight pairs far apart; the next
     * move then keeps the pair nearer to it.
     */
    private boolean splitPending = false;
    /**
     * Section of the stroke's first dot; handleDot discards moves reported in any other section.
     * Both start at -1 before the first stroke.
     */
    private int lastSectionY = -1;
    private int lastSectionX = -1;
    /**
     * timeBase is the current record time in milliseconds; Pen Down sets it and each delta record
     * adds to it. lastTime keeps the last offline delta time so an offline Pen Down can be placed
     * after it.
     */
    private long timeBase = 0L;
    private long lastTime = 0L;
    /**
     * True after a record whose layout nibble is 0x80, 0xA0 or 0xB0, false after 0x40, 0x60 or
     * 0x70; it chooses the dotPacket layout for the current dot.
     */
    private boolean extended = false;
    private Boolean boxedFlag = false;
    private DotFilter dotFilter = new DotFilter();
    /**
     * lastDot is the stroke's previous accepted dot; prevSpeed and curSpeed are the largest
     * whole-unit axis step plus one, used to check the final jump of a stroke.
     */
    private Dot lastDot = null;
    private double prevSpeed = 1.0;
    private double curSpeed = 1.0;
    /**
     * firstDots holds the Pen Down and the next three records, fractions still in 1/128 units,
     * until checkFirstPoints3 or checkFirstPoints4 decide which to keep; dropped marks the
     * rejected slots for the stage-1 flush.
     */
    private Dot[] firstDots = new Dot[5];
    private boolean[] dropped = new boolean[5];
    /**
     * dotCount counts dots stored in firstDots; stage is 0 while they are gathered, 1 when they
     * must be flushed, and 2 once flushed, so a stroke produces output only from stage 1 on.
     */
    private int dotCount = 0;
    private int stage = 0;
    /**
     * True when a Pen Up ended the stroke within its first four dots, which changes how
     * checkFirstPoints3 and checkFirstPoints4 place prevX, lastX and tmpX.
     */
    private boolean hasUp = false;
    /**
     * Routes dots through parseBinaryDot before parseRawPacket; while false, sendDotPacket hands
     * them straight to parseRawPacket.
     */
    private boolean useBinary = false;
    /**
     * bufX, bufY, bufAngle and bufPending mirror trailX, trailY, angles and pendingMove for
     * parseBinaryDot, with binStage as its window count.
     */
    private float[] bufX = new float[5];
    private float[] bufY = new float[5];
    private int[] bufAngle = new int[5];
    private boolean bufPending = false;
    private int angleLimitB = 30;
    private int distLimitB1 = 6;
    private int distLimitB2 = 10;
    private int binCount = 0;
    private int binFlag = 0;
    /**
     * Copy of the first 21 bytes of a dot that parseBinaryDot holds back; it is passed to
     * parseRawPacket once bufPending is set.
     */
    private byte[] pendingPacket = new byte[62];
    /**
     * Turn angle in degrees at or above which a Pen Up one sequence step after the last move is
     * moved back onto that move.
     */
    private int angleThreshold = 65;
    /**
     * Factor by which every cross-pair distance must exceed the in-pair distances for
     * checkFirstPoints4 to treat the first four points as two separate pairs.
     */
    private double ratioLimit = 8.0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the delayed initPen runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Registered with UsbController by connect: each incoming report goes to onReceive, and a
     * found device starts initPen after a 100 ms delay.
     */
    private UsbController.UsbListener usbListener = new UsbController.UsbListener() {
        @Override
        public void onData(byte[] bytes) {
            onReceive(bytes);
        }

        @Override
        public void onDeviceFound() {
            handler.postDelayed(new Runnable() {
                public void run() {
                    initPen();
                }
            }, 100L);
        }
    };
    private float tmpX;
    private float lastX, lastY, prevX, prevY;
    /**
     * curX and curY hold the current record's position in whole units and curXFrac and curYFrac
     * its fraction in 1/128 units; parsePacket encodes them into dotPacket and synthetic Pen Up
     * positions overwrite them.
     */
    private int curX;
    private int curY;
    private int savedX;
    private int savedY;
    private int savedXFrac;
    private int savedYFrac;
    private String lastEvent;
    private int indexLow;
    private int subIndexX;
    private int subIndexY;
    private int indexHigh;
    private int secHighX;
    private int secHighY;
    /**
     * codeType, codeIndex, sectionX and sectionY come from the extended header record and are
     * copied into every extended dotPacket until the next header.
     */
    private int codeType;
    private int codeIndex;
    private int sectionX;
    private int sectionY;
    private int lastForce;
    /**
     * Count of valid leading slots in trailX and trailY.
     */
    private int trailCount;
    private int subType;
    private float calcX;
    private float calcY;
    /**
     * The pend fields hold a complete move record withheld by the three-point test; it is sent
     * later only if pendingMove is set.
     */
    private int pendX;
    private int pendY;
    private int pendXFrac;
    private int pendYFrac;
    private int pendForce;
    private int pendAngle;
    private byte pendSeq;
    private long pendTime;
    /**
     * Turn in degrees at the second of the first points, shared between the steps of the
     * checkFirstPoints methods.
     */
    private int cornerAngle;
    private int flag;
    /**
     * curSeq is the last move's sequence number, lastSeq and prevSeq the two latest, and seqDelta
     * their distance; sequence numbers wrap with period 247, and upSeq holds the Pen Up's number.
     */
    private int curSeq;
    private int lastSeq;
    private int prevSeq;
    private int seqDelta;
    private int upSeq;
    /**
     * Current tilt offset in coordinate units, subtracted from each dot in parseRawPacket.
     */
    private double offX;
    private double offY;
    private float tmpY;
    /**
     * Anchor position from the latest header record; each delta record gives a signed offset from
     * it.
     */
    private int baseX;
    private int baseY;
    private int curXFrac;
    private int curYFrac;
    private int rawA;
    private int rawB;
    private int bitLow;
    private int bitHigh;
    private int binPrevSeq;
    private int binCurSeq;
    private int binLastSeq;
    private int binSeqDelta;
    private int binUpSeq;
    private float binPrevX;
    private float binCurX;
    private float binPrevY;
    private float binCurY;
    private float binUpX;
    private float binUpY;
    private int binStage;

    /**
     * The context is not used here; firstDots gets five Dot objects up front because parsePacket
     * and the checkFirstPoints methods write into slots 0 to 3 without creating them.
     */
    public PenCommAgent(Context context) {
        for (int i = 0; i < 5; i += 1)
            firstDots[i] = new Dot();
    }

    /**
     * Lazy double-checked creation; only the first call stores the context, and later calls return
     * the same instance and ignore their argument.
     */
    public static PenCommAgent getInstance(Context context) {
        if (instance == null)
            synchronized ("PenCommAgent") {
                if (instance == null) {
                    instance = new PenCommAgent(context);
                    appContext = context;
                }
            }
        return instance;
    }

    /**
     * Requests the unique code and then the firmware data; the replies return as notifications
     * handled in onNotify.
     */
    private void initPen() {
        readUniqueCode();
        readFirmware();
    }

    /**
     * Builds a 64-byte report with two header bytes and the three command bytes from offset 2, the
     * same layout as sendCommand, but hands it to sendScheduled rather than send.
     */
    private void readFirmware() {
        byte[] cmd = new byte[]{(byte) 146, (byte) 1, (byte) 255};
        byte[] packet = new byte[64];
        packet[0] = (byte) 207;
        packet[1] = (byte) 3;
        for (int i = 0, j = cmd.length; i < j; i += 1)
            packet[i + 2] = cmd[i];
        if (usbController != null)
            usbController.sendScheduled(packet);

    }

    /**
     * Creates and initialises the controller only on the first call, using the context saved by
     * getInstance; later calls only register the listener again. Returns this for chaining.
     */
    public PenCommAgent connect() {
        if (usbController == null) {
            usbController = UsbController.getInstance();
            usbController.init(appContext);
        }
        usbController.setListener(usbListener);
        return this;
    }

    /**
     * Returns null until connect has created the controller.
     */
    public UsbDevice getUsbDevice(int vid, int pid) {
        return usbController == null ? null : usbController.findDevice(vid, pid);
    }

    /**
     * Does nothing until connect has run.
     */
    public void setUsbDevice(UsbDevice device) {
        if (usbController != null) {
            usbController.open(device);
        }
    }

    /**
     * Wraps data in a 64-byte report after two fixed header bytes, leaving unused bytes zero. Data
     * longer than 62 bytes makes the copy run past the array and throw.
     */
    public void sendCommand(byte[] data) {
        byte[] packet = new byte[64];
        packet[0] = (byte) 207;
        packet[1] = (byte) 3;
        for (int i = 0, j = data.length; i < j; i += 1)
            packet[i + 2] = data[i];

        if (usbController != null)
            usbController.send(packet);
    }

    /**
     * Byte 0 picks the handler and byte 1 gives the payload length, with the payload starting at
     * byte 2; reports with other first bytes are dropped. A length longer than the report makes
     * arraycopy throw.
     */
    public void onReceive(byte[] buffer) {
        int cmd = buffer[0] & 0xFF;
        int len = buffer[1] & 0xFF;
        byte[] data = new byte[len];
        System.arraycopy(buffer, 2, data, 0, len);
        if (cmd == 0xD1) {
            splitPackets(data, data.length, true);
        } else if (cmd == 0xD0) {
            onNotify(data);
        }
    }

    /**
     * Handles only payloads made of whole ten-byte records: 30 bytes give three records, while 25
     * bytes are dropped entirely. An exception in one record is printed and the loop moves on to
     * the next.
     */
    private void splitPackets(byte[] buffer, int bufferSize, boolean isOnline) {
        if (bufferSize % 10 == 0) {
            for (int i = 0; i < bufferSize / 10; ++i) {
                byte[] bytes = new byte[10];
                System.arraycopy(buffer, i * 10, bytes, 0, 10);
                try {
                    parsePacket(bytes, isOnline);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes one ten-byte record, updates the stroke state and decides what to output. Records
     * that produce no event return at the processed check; at a stroke start nothing goes out
     * until four dots are held or a Pen Up arrives, and then the kept first dots, any held move
     * and the current dot are written into dotPacket in that order and passed to sendDotPacket.
     */
    private void parsePacket(byte[] buffer, boolean isOnline) {
        Dot dot = new Dot();
        byte seq = 0;
        short force = 0;
        short angle = 0;
        boolean processed = false;
        String eventName = "";
        // 0xFC records carry a time delta and a position relative to the header base; 0xFE records
        // are headers with the type in the low nibble of byte 1. Any other first byte leaves
        // processed false and yields nothing.
        switch (buffer[0] & 0xFF) {
            case 0xFC:
                processed = true;
                // The mask-then-cast keeps buffer[1] as a signed byte, so the delta runs from -128
                // to 127 ms: 0x05 adds 5 and 0xFB subtracts 5.
                byte delta = (byte) (buffer[1] & 0xFF);
                timeBase += delta;
                // Offline records track lastTime so that the next offline Pen Down can be placed
                // after it.
                if (!isOnline) {
                    lastTime = timeBase;
                }
                // The high nibble of byte 2 selects the layout: 0x60 and 0xA0 carry a position,
                // 0x70 and 0xB0 carry only angle, force and sequence, and 0x40 and 0x80 only set
                // the layout flag.
                if ((buffer[2] & 0xF0) == 0x60) {
                    extended = false;
                    // Bit 2 of byte 2 is the sign, and an 8-bit magnitude spans the low 2 bits of
                    // byte 2 and the top 6 of byte 3. For bytes 0x65 and 0x48 the sign is set and
                    // the magnitude is 64 + 18 = 82, so curX = baseX + 82.
                    if ((buffer[2] & 0x04) == 0x04) {
                        curX = baseX + ((buffer[2] & 0x03) << 6) + ((buffer[3] & 0xFC) >> 2);
                    } else if ((buffer[2] & 0x04) == 0x00) {
                        curX = baseX - (((buffer[2] & 0x03) << 6) + ((buffer[3] & 0xFC) >> 2));
                    }
                    // The fraction is 7 bits, 0 to 127 in 1/128 units, from the low 2 bits of byte
                    // 3 and the top 5 of byte 4; Y follows the same pattern one byte later.
                    curXFrac = ((buffer[3] & 0x03) << 5) + ((buffer[4] & 0xF8) >> 3);
                    if ((buffer[4] & 0x04) == 0x04) {
                        curY = baseY + ((buffer[4] & 0x03) << 6) + ((buffer[5] & 0xFC) >> 2);
                    } else if ((buffer[4] & 0x04) == 0x00) {
                        curY = baseY - (((buffer[4] & 0x03) << 6) + ((buffer[5] & 0xFC) >> 2));
                    }
                    curYFrac = ((buffer[5] & 0x03) << 5) + ((buffer[6] & 0xF8) >> 3);
                    // Angle is a 9-bit value (0 to 511) and force a 10-bit value (0 to 1023); byte
                    // 9 is the sequence number.
                    angle = (short) (((buffer[6] & 0x07) << 6) + ((buffer[7] & 0xFC) >> 2));
                    force = (short) (((buffer[7] & 0x03) << 8) + (buffer[8] & 0xFF));
                    seq = buffer[9];
                    // Zero force ends the stroke once; further zero-force records leave processed
                    // false and produce nothing until a Pen Down clears penUp.
                    if (force == 0) {
                        if (!penUp) {
                            eventName = "Pen Up";
                            penUp = true;
                            upCount = 3;
                        } else {
                            processed = false;
                        }
                    } else {
                        eventName = "Pen Move";
                        savedX = curX;
                        savedY = curY;
                        savedXFrac = curXFrac;
                        savedYFrac = curYFrac;
                    }
                } else if ((buffer[2] & 0xF0) == 0x70) {
                    extended = false;
                    seq = buffer[9];
                    angle = (short) (((buffer[6] & 0x07) << 6) + ((buffer[7] & 0xFC) >> 2));
                    force = (short) (((buffer[7] & 0x03) << 8) + (buffer[8] & 0xFF));
                    // With no position in this layout a positive-force record cannot be placed and
                    // is skipped; only a zero-force record matters.
                    if (force > 0) {
                        processed = false;
                    } else if (force == 0) {
                        if (!penUp) {
                            penUp = true;
                            upCount = 3;
                            // extrapolate one step past the last point
                            calcX = 2.0f * lastX - prevX;
                            calcY = 2.0f * lastY - prevY;
                            // Float-to-fixed conversion used by every synthetic position:
                            // hundredths are truncated, the whole part goes to curX and the rest
                            // is rescaled from 1/100 to 1/128. For calcX = 12.5, intX = 1250, curX
                            // = 12 and curXFrac = 50 * 128 / 100 = 64.
                            int intX = (int) (calcX * 100.0f);
                            curX = intX / 100;
                            curXFrac = intX % 100 * 128 / 100;
                            int intY = (int) (calcY * 100.0f);
                            curY = intY / 100;
                            curYFrac = intY % 100 * 128 / 100;
                            eventName = "Pen Up";
                        } else {
                            eventName = "Pen Up 000";
                            processed = false;
                        }
                    }
                } else if ((buffer[2] & 0xF0) == 0x40) {
                    extended = false;
                } else if ((buffer[2] & 0xF0) == 0x80) {
                    extended = true;
                } else if ((buffer[2] & 0xF0) == 0xA0) {
                    extended = true;
                    if ((buffer[2] & 0x04) == 0x04) {
                        curX = baseX + ((buffer[2] & 0x03) << 6) + ((buffer[3] & 0xFC) >> 2);
                    } else if ((buffer[2] & 0x04) == 0x00) {
                        curX = baseX - (((buffer[2] & 0x03) << 6) + ((buffer[3] & 0xFC) >> 2));
                    }
                    curXFrac = ((buffer[3] & 0x03) << 5) + ((buffer[4] & 0xF8) >> 3);
                    if ((buffer[4] & 0x04) == 0x04) {
                        curY = baseY + ((buffer[4] & 0x03) << 6) + ((buffer[5] & 0xFC) >> 2);
                    } else if ((buffer[4] & 0x04) == 0x00) {
                        curY = baseY - (((buffer[4] & 0x03) << 6) + ((buffer[5] & 0xFC) >> 2));
                    }
                    curYFrac = ((buffer[5] & 0x03) << 5) + ((buffer[6] & 0xF8) >> 3);
                    angle = (short) (((buffer[6] & 0x07) << 6) + ((buffer[7] & 0xFC) >> 2));
                    force = (short) (((buffer[7] & 0x03) << 8) + (buffer[8] & 0xFF));
                    seq = buffer[9];
                    // Once a Pen Up has been the last event, positive-force records in this layout
                    // return at once, so moves are ignored until the next Pen Down record resets
                    // lastEvent.
                    if (lastEvent == "Pen Up" && force > 0) {
                        return;
                    } else if (force == 0) {
                        if (!penUp) {
                            penUp = true;
                            upCount = 3;
                            eventName = "Pen Up";
                        } else {
                            processed = false;
                        }
                    } else {
                        eventName = "Pen Move";
                        savedX = curX;
                        savedY = curY;
                        savedXFrac = curXFrac;
                        savedYFrac = curYFrac;
                    }
                } else if ((buffer[2] & 0xF0) == 0xB0) {
                    extended = true;
                    seq = buffer[9];
                    angle = (short) (((buffer[6] & 0x07) << 6) + ((buffer[7] & 0xFC) >> 2));
                    force = (short) (((buffer[7] & 0x03) << 8) + (buffer[8] & 0xFF));
                    if (force > 0) {
                        processed = false;
                    } else if (force == 0) {
                        // A zero-force record here ends the stroke only on its third try: with
                        // upCount 0 and 1 it is counted and suppressed, and when upCount is 2 the
                        // Pen Up is placed at the last point. Once penUp is set, later ones keep
                        // counting and stay suppressed.
                        if (!penUp && upCount == 2) {
                            penUp = true;
                            upCount = 3;
                            calcX = lastX;
                            calcY = lastY;
                            int intX = (int) (calcX * 100.0f);
                            curX = intX / 100;
                            curXFrac = intX % 100 * 128 / 100;
                            int intY = (int) (calcY * 100.0f);
                            curY = intY / 100;
                            curYFrac = intY % 100 * 128 / 100;
                            eventName = "Pen Up";
                        } else {
                            ++upCount;
                            eventName = "Pen Up 000";
                            processed = false;
                        }
                    }
                }
                break;
            case 0xFE:
                // Type 2 starts a stroke; in type 1 the 0x60 and 0xA0 forms set the base position
                // and clear processed, so they emit no dot. Other types produce nothing.
                int type = buffer[1] & 0x0F;
                switch (type) {
                    case 1:
                        processed = true;
                        subType = (buffer[1] & 0xF0) >> 4;
                        if ((buffer[2] & 0xF0) == 0x60) {
                            extended = false;
                            // Compact header: baseX and baseY are 14 bits each; the X fraction is
                            // the top 7 bits of byte 6, but only the top 2 bits of the Y fraction
                            // arrive here, and the following type-2 record adds the remaining 5.
                            baseX = ((buffer[4] & 0x3F) << 8) + (buffer[5] & 0xFF);
                            curXFrac = (buffer[6] & 0xFE) >> 1;
                            baseY = ((buffer[8] & 0xFF) << 6) + ((buffer[9] & 0xFC) >> 2);
                            curYFrac = (buffer[9] & 0x03) << 5;
                            curX = baseX;
                            curY = baseY;
                            processed = false;
                        } else if ((buffer[2] & 0xF0) == 0x40) {
                            extended = false;
                        } else if ((buffer[2] & 0xF0) == 0x80) {
                            extended = true;
                        } else if ((buffer[2] & 0xF0) == 0xA0) {
                            extended = true;
                            rawA = ((buffer[3] & 0x7F) << 16) + ((buffer[4] & 0xFF) << 8) + (buffer[5] & 0xFF);
                            rawB = ((buffer[6] & 0x01) << 22) + ((buffer[7] & 0xFF) << 14) + ((buffer[8] & 0xFF) << 6) + ((buffer[9] & 0xFC) >> 2);
                            // codeType is built from one bit of byte 3 as its low bit and one of
                            // byte 6 as its high bit, so it runs 0 to 3; codeIndex combines 4 bits
                            // of byte 7 with 4 of byte 3, giving 0 to 255.
                            bitLow = (buffer[3] & 0x40) >> 6;
                            bitHigh = (buffer[6] & 0x01);
                            indexLow = (buffer[3] & 0x3C) >> 2;
                            indexHigh = (buffer[7] & 0xF0) >> 4;
                            codeIndex = 16 * indexHigh + indexLow;
                            codeType = 2 * bitHigh + bitLow;
                            // The split between section and base bits depends on codeType: types 0
                            // to 2 give a 10-bit sectionX, an 8-bit sectionY and 9-bit bases (0 to
                            // 511); type 3 gives a 4-bit sectionX, an 8-bit sectionY and 12-bit
                            // bases (0 to 4095). Either way sectionX stays below 1024, which the
                            // typeIndex packing relies on.
                            switch (codeType) {
                                case 0:
                                case 1:
                                case 2:
                                    subIndexX = ((buffer[3] & 0x03) << 3) + ((buffer[4] & 0xE0) >> 5);
                                    secHighX = ((buffer[7] & 0x0F) << 1) + ((buffer[8] & 0x80) >> 7);
                                    subIndexY = (buffer[4] & 0x1E) >> 1;
                                    secHighY = (buffer[8] & 0x78) >> 3;
                                    sectionX = 32 * secHighX + subIndexX;
                                    sectionY = 16 * secHighY + subIndexY;
                                    baseX = ((buffer[4] & 0x01) << 8) + (buffer[5] & 0xFF);
                                    baseY = ((buffer[8] & 0x07) << 6) + ((buffer[9] & 0xFC) >> 2);
                                    break;
                                case 3:
                                    subIndexX = buffer[3] & 0x03;
                                    secHighX = (buffer[7] & 0x0C) >> 2;
                                    subIndexY = (buffer[4] & 0xF0) >> 4;
                                    secHighY = ((buffer[7] & 0x03) << 2) + ((buffer[8] & 0xC0) >> 6);
                                    sectionX = 4 * secHighX + subIndexX;
                                    sectionY = 16 * secHighY + subIndexY;
                                    baseX = ((buffer[4] & 0x0F) << 8) + (buffer[5] & 0xFF);
                                    baseY = ((buffer[8] & 0x3F) << 6) + ((buffer[9] & 0xFC) >> 2);
                                    break;
                                default:
                                    break;
                            }
                            curXFrac = (buffer[6] & 0xFE) >> 1;
                            curYFrac = (buffer[9] & 0x03) << 5;
                            curX = baseX;
                            curY = baseY;
                            processed = false;
                        }
                        break;
                    case 2:
                        // Completes the Y fraction whose top bits came from the header, then reads
                        // angle, force and sequence at shorter offsets than delta records use.
                        curYFrac += (buffer[2] & 0xF8) >> 3;
                        angle = (short) (((buffer[2] & 0x07) << 6) + ((buffer[3] & 0xFC) >> 2));
                        force = (short) (((buffer[3] & 0x03) << 8) + (buffer[4] & 0xFF));
                        seq = buffer[5];
                        eventName = "Pen Down";
                        lastEvent = eventName;
                        penUp = false;
                        upCount = 0;
                        // Online strokes are stamped with the wall clock as milliseconds since the
                        // fixed reference time; a parse failure is printed and leaves the raw
                        // wall-clock value.
                        if (isOnline) {
                            try {
                                timeBase = System.currentTimeMillis();
                                Date befor2010 = dateFormat.parse("2010-01-01 00:00:00");
                                timeBase -= befor2010.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Offline strokes carry a little-endian 32-bit count of seconds in
                            // bytes 6 to 9, scaled here to milliseconds.
                            timeBase = (buffer[6] & 0xFF) + (buffer[7] << 8 & 0xFF00) + (buffer[8] << 16 & 0xFF0000) + (buffer[9] << 24 & 0xFF000000);
                            timeBase *= 1000L;
                            // A stamp at most one second before the last offline record is moved
                            // to 8 ms after it: with lastTime 5000 and a parsed 4600, timeBase
                            // becomes 5008, while a parsed 3000 is kept.
                            if (timeBase <= lastTime && (lastTime - timeBase) < 1000L)
                                timeBase = lastTime + 8L;
                        }
                        processed = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        if (!processed)
            return;

        dot.seq = seq & 0xFF;
        dot.codeType = codeType;
        dot.codeIndex = codeIndex;
        dot.sectionX = sectionX;
        dot.sectionY = sectionY;
        dot.xInt = curX;
        dot.xFrac = curXFrac * 100 / 128;
        dot.yInt = curY;
        dot.yFrac = curYFrac * 100 / 128;
        dot.force = force;
        dot.angle = angle;
        switch (eventName) {
            case "Pen Down": {
                // A new stroke resets the point counter and sequence tracking; prevSeq -1 marks
                // that no move has been seen yet.
                pointIndex = 0;
                prevSeq = -1;
                lastSeq = seq & 0xFF;
                curSeq = seq & 0xFF;
                // startX and lastX still describe the previous stroke here: if it began, never got
                // a Pen Up, and stayed within 120 units of its start on both axes, the last sent
                // packet goes out again with bytes 11 and 12 cleared, which in the extended layout
                // gives handleDot a zero-force dot that ends that stroke.
                if (penDown && !lifted && Math.abs(startX - lastX) < 120.0F && Math.abs(startY - lastY) < 120.0F) {
                    dotPacket[11] = 0;
                    dotPacket[12] = 0;
                    // The sequence byte is bumped and wraps to 0 above 246, keeping it inside the
                    // 247-step cycle: 246 becomes 0.
                    dotPacket[0] = (byte) ((dotPacket[0] & 0xFF) + 1);
                    if ((dotPacket[0] & 0xFF) > 246)
                        dotPacket[0] = 0;
                    sendDotPacket(dotPacket, isOnline, extended);
                }
                dotCount = 0;
                stage = 0;
                hasUp = false;
                for (int i = 0; i < 5; i++)
                    dropped[i] = false;
                // Slot 0 stores the down with its fraction still in 1/128 units; nothing is output
                // now because stage was just reset to 0.
                firstDots[0].seq = seq & 0xFF;
                firstDots[0].xInt = curX;
                firstDots[0].xFrac = curXFrac;
                firstDots[0].yInt = curY;
                firstDots[0].yFrac = curYFrac;
                firstDots[0].force = force;
                firstDots[0].angle = angle;
                firstDots[0].timestamp = timeBase;
                dotCount += 1;
                penDown = true;
                lifted = false;
                // Float positions add the 1/128 fraction: curX 12 with curXFrac 64 gives 12.5.
                lastX = curX + (curXFrac / 128.0f);
                lastY = curY + (curYFrac / 128.0f);
                prevX = lastX;
                prevY = lastY;
                startX = lastX;
                startY = lastY;
                trailCount = 1;
                pendingMove = false;
                trailX[trailCount - 1] = lastX;
                trailY[trailCount - 1] = lastY;
                lastEvent = "Pen Down";
                splitPending = false;
                break;
            }
            case "Pen Move": {
                prevX = lastX;
                prevY = lastY;
                lastX = curX + (curXFrac / 128.0f);
                lastY = curY + (curYFrac / 128.0f);
                // spacing is the step from the previous position; it sets angleLimit and, after a
                // split, decides which pair of first points to keep.
                double spacing = Math.sqrt((lastX - prevX) * (lastX - prevX) + (lastY - prevY) * (lastY - prevY));
                pointIndex += 1;
                curSeq = seq & 0xFF;
                prevSeq = lastSeq;
                lastSeq = seq & 0xFF;
                // Sequence distance with wrap at 247: from 245 to 2 it is 2 + 247 - 245 = 4. Equal
                // numbers give 247.
                if (lastSeq > prevSeq)
                    seqDelta = lastSeq - prevSeq;
                else
                    seqDelta = lastSeq + 247 - prevSeq;
                if (spacing == 0.0)
                    spacing = 0.000001;
                // Longer steps allow a sharper turn before a point is treated as a jump: above 3.2
                // units 60 degrees, above 1.6 units 45, otherwise 30.
                if (spacing > 3.2)
                    angleLimit = 60;
                else if (spacing > 1.6)
                    angleLimit = 45;
                else
                    angleLimit = 30;
                // The first four dots are still held, since the split case returned before the
                // stage-1 flush, so the flags set here decide which pair that pending flush sends.
                // The window is then rebuilt from the kept pair.
                if (splitPending) {
                    splitPending = false;
                    float dx13 = trailX[1];
                    float dy13 = trailY[1];
                    double distB = Math.sqrt((lastX - dx13) * (lastX - dx13) + (lastY - dy13) * (lastY - dy13));
                    // spacing is the distance from the new point to point 3 and distB its distance
                    // to point 1: if point 1 is nearer, points 0 and 1 are kept; otherwise points
                    // 2 and 3 move into slots 0 and 1.
                    if (spacing > distB) {
                        dropped[2] = true;
                        dropped[3] = true;
                        trailCount = 3;
                        prevX = trailX[0];
                        prevY = trailY[0];
                        lastX = trailX[1];
                        lastY = trailY[1];
                    } else {
                        dropped[0] = true;
                        dropped[1] = true;
                        trailX[0] = trailX[2];
                        trailY[0] = trailY[2];
                        trailX[1] = trailX[3];
                        trailY[1] = trailY[3];
                        trailCount = 3;
                        prevX = trailX[0];
                        prevY = trailY[0];
                        lastX = trailX[1];
                        lastY = trailY[1];
                    }
                }
                trailCount += 1;
                trailX[trailCount - 1] = lastX;
                trailY[trailCount - 1] = lastY;
                // The first three moves are stored in firstDots and produce no output; with the
                // fourth dot (dotCount 4) checkFirstPoints4 runs and stage 1 triggers the flush
                // below.
                if (pointIndex <= 3) {
                    firstDots[pointIndex].seq = seq & 0xFF;
                    firstDots[pointIndex].xInt = curX;
                    firstDots[pointIndex].xFrac = curXFrac;
                    firstDots[pointIndex].yInt = curY;
                    firstDots[pointIndex].yFrac = curYFrac;
                    firstDots[pointIndex].force = force;
                    firstDots[pointIndex].angle = angle;
                    firstDots[pointIndex].timestamp = timeBase;
                    dotCount += 1;
                    if (dotCount != 4)
                        return;
                    hasUp = false;
                    stage = 1;
                    checkFirstPoints4();
                    // Point 3 is this record itself, which the final block sends as the current
                    // dot, so the flush must skip its firstDots copy.
                    dropped[3] = true;
                    if (splitPending)
                        return;
                }
                // Runs the jump tests once three points are held and the step exceeds 1.5 units,
                // or whenever four are held; && binds tighter than ||, so trailCount == 4 alone is
                // enough.
                if (trailCount > 2 && pointIndex >= 3 && spacing > 1.5 || trailCount == 4) {
                    if (trailCount == 3) {
                        // Three-point test: the turn at the middle point, the first segment
                        // length, and the new segment divided by the sequence steps it spans, so a
                        // point after skipped records is judged per step.
                        angles[0] = angleDiff(angleOf(trailX[0], trailY[0], trailX[1], trailY[1]), angleOf(trailX[1], trailY[1], trailX[2], trailY[2]));
                        double dist01 = Math.sqrt((trailX[1] - trailX[0]) * (trailX[1] - trailX[0]) + (trailY[1] - trailY[0]) * (trailY[1] - trailY[0]));
                        if (dist01 == 0.0)
                            dist01 = 0.000001;
                        double dist12 = Math.sqrt((trailX[2] - trailX[1]) * (trailX[2] - trailX[1]) + (trailY[2] - trailY[1]) * (trailY[2] - trailY[1])) / seqDelta;
                        if (dist12 == 0.0)
                            dist12 = 0.000001;
                        double ratio = dist12 / dist01;
                        // A per-step segment over 60 times the previous one with a turn of 20
                        // degrees or more, or any ratio above 2000000, rejects the new point: the
                        // window keeps it as the latest entry, but lastX goes back to the older
                        // point and nothing is sent.
                        if (ratio > 60.0 && dist01 > 0.000001 && angles[0] >= 20 || ratio > 2000000.0 && dist01 >= 0.000001) {
                            prevX = trailX[0];
                            prevY = trailY[0];
                            lastX = trailX[1];
                            lastY = trailY[1];
                            trailX[0] = trailX[1];
                            trailY[0] = trailY[1];
                            trailX[1] = trailX[2];
                            trailY[1] = trailY[2];
                            trailCount = 2;
                            return;
                        }
                        // The next two tests reject the same way for ratios above 15 or 30 at a
                        // reversal of 150 degrees or more, and above 20 or 40 at any angle, when
                        // the earlier segment exceeds 0.1 or 0.05 units. For example dist01 0.5
                        // with a per-step dist12 of 12 gives ratio 24, which the third test
                        // rejects.
                        if (ratio > 15.0 && dist01 > 0.1 && angles[0] >= 150 || ratio > 30.0 && dist01 > 0.05 && angles[0] >= 150) {
                            prevX = trailX[0];
                            prevY = trailY[0];
                            lastX = trailX[1];
                            lastY = trailY[1];
                            trailX[0] = trailX[1];
                            trailY[0] = trailY[1];
                            trailX[1] = trailX[2];
                            trailY[1] = trailY[2];
                            trailCount = 2;
                            return;
                        }
                        if (ratio > 20.0 && dist01 > 0.1 || ratio > 40.0 && dist01 > 0.05) {
                            prevX = trailX[0];
                            prevY = trailY[0];
                            lastX = trailX[1];
                            lastY = trailY[1];
                            trailX[0] = trailX[1];
                            trailY[0] = trailY[1];
                            trailX[1] = trailX[2];
                            trailY[1] = trailY[2];
                            trailCount = 2;
                            return;
                        }
                        // With a gentle turn, a long jump (ratio at least 6 with per-step length
                        // at least 10, or ratio over 12 after a segment over 0.1) is replaced by
                        // the straight continuation 2 * p1 - p0 and nothing is sent: p0 (0,0) and
                        // p1 (1,0) give (2,0).
                        if (angles[0] < angleLimit) {
                            if (!(ratio < distLimit1) && !(dist12 < distLimit2)) {
                                trailCount = 2;
                                trailX[2] = 2.0f * trailX[1] - trailX[0];
                                trailY[2] = 2.0f * trailY[1] - trailY[0];
                                trailX[0] = trailX[1];
                                trailY[0] = trailY[1];
                                trailX[1] = trailX[2];
                                trailY[1] = trailY[2];
                                lastX = trailX[1];
                                lastY = trailY[1];
                                return;
                            }
                            if (ratio > distLimit1 * 2 && dist01 > 0.1) {
                                trailCount = 2;
                                trailX[2] = 2.0f * trailX[1] - trailX[0];
                                trailY[2] = 2.0f * trailY[1] - trailY[0];
                                trailX[0] = trailX[1];
                                trailY[0] = trailY[1];
                                trailX[1] = trailX[2];
                                trailY[1] = trailY[2];
                                lastX = trailX[1];
                                lastY = trailY[1];
                                return;
                            }
                            // A medium jump is held in the pend fields without output; it is sent
                            // only if a later four-point test sets pendingMove.
                            if (ratio <= distLimit1 && ratio >= 1.0 && dist01 > 0.3 || ratio > distLimit1) {
                                pendSeq = seq;
                                pendX = curX;
                                pendXFrac = curXFrac;
                                pendY = curY;
                                pendYFrac = curYFrac;
                                pendForce = force;
                                pendAngle = angle;
                                pendTime = timeBase;
                                return;
                            }
                            // Otherwise the point is accepted: the window drops its oldest point
                            // and the record is output.
                            trailX[0] = trailX[1];
                            trailY[0] = trailY[1];
                            trailX[1] = trailX[2];
                            trailY[1] = trailY[2];
                            trailCount = 2;
                            break;
                        }
                        // At a turn of angleLimit or more, seqDelta * ratio restores the plain
                        // segment ratio. A long jump is replaced by the continuation and anything
                        // else is held in the pend fields, so no record reaching this branch is
                        // output at once.
                        if (!(seqDelta * ratio < distLimit1) && !(dist12 < distLimit2)) {
                            trailCount = 2;
                            trailX[2] = 2.0f * trailX[1] - trailX[0];
                            trailY[2] = 2.0f * trailY[1] - trailY[0];
                            trailX[0] = trailX[1];
                            trailY[0] = trailY[1];
                            trailX[1] = trailX[2];
                            trailY[1] = trailY[2];
                            lastX = trailX[1];
                            lastY = trailY[1];
                            return;
                        }
                        pendSeq = seq;
                        pendX = curX;
                        pendXFrac = curXFrac;
                        pendY = curY;
                        pendYFrac = curYFrac;
                        pendForce = force;
                        pendAngle = angle;
                        pendTime = timeBase;
                        return;
                    }
                    // Four-point test: the same measures one point later, at the turn on point 2.
                    // A rejection sets trailCount back to 3, so the next append overwrites the
                    // rejected point, and returns without output; cornerFlag marks the first,
                    // sharpest test.
                    if (trailCount == 4) {
                        angles[1] = angleDiff(angleOf(trailX[1], trailY[1], trailX[2], trailY[2]), angleOf(trailX[2], trailY[2], trailX[3], trailY[3]));
                        double dist12 = Math.sqrt((trailX[2] - trailX[1]) * (trailX[2] - trailX[1]) + (trailY[2] - trailY[1]) * (trailY[2] - trailY[1]));
                        if (dist12 == 0.0)
                            dist12 = 0.000001;
                        double dist23 = Math.sqrt((trailX[3] - trailX[2]) * (trailX[3] - trailX[2]) + (trailY[3] - trailY[2]) * (trailY[3] - trailY[2])) / seqDelta;
                        if (dist23 == 0.0)
                            dist23 = 0.000001;
                        double ratio = dist23 / dist12;
                        if (ratio > 60.0 && dist12 > 0.000001 && angles[1] >= 20 || ratio > 2000000.0 && dist12 >= 0.000001 || ratio > 12.0 && dist12 >= 0.1 && angles[1] >= 60) {
                            trailCount = 3;
                            cornerFlag = 1;
                            return;
                        }
                        cornerFlag = 0;
                        if (ratio > 15.0 && dist12 > 0.1 && angles[1] >= 150 || ratio > 30.0 && dist12 > 0.05 && angles[1] >= 150) {
                            trailCount = 3;
                            return;
                        }
                        if (ratio > 20.0 && dist12 > 0.1 || ratio > 40.0 && dist12 > 0.05) {
                            trailCount = 3;
                            return;
                        }
                        // At a sharp turn a short segment is accepted and the window is rebuilt
                        // from a continuation of the first two points and the new point;
                        // pendingMove is cleared, so any held record is not sent.
                        if (angles[1] >= angleLimit) {
                            double ratioScaled = ratio * seqDelta;
                            if (!(ratioScaled < distLimit1) && !(dist23 < distLimit2)) {
                                trailCount = 3;
                                return;
                            }
                            if (ratioScaled > distLimit1 * 2 && dist12 > 0.1) {
                                trailCount = 3;
                                return;
                            }
                            pendingMove = false;
                            trailX[2] = 2.0f * trailX[1] - trailX[0];
                            trailY[2] = 2.0f * trailY[1] - trailY[0];
                            trailX[0] = trailX[2];
                            trailY[0] = trailY[2];
                            trailX[1] = trailX[3];
                            trailY[1] = trailY[3];
                            trailCount = 2;
                            break;
                        }
                        // At a gentle turn a long jump is rejected; otherwise the window becomes
                        // points 2 and 3 and pendingMove releases the held record before the
                        // current one.
                        if (!(ratio < distLimit1) && !(dist23 < distLimit2)) {
                            trailCount = 3;
                            return;
                        }
                        trailX[0] = trailX[2];
                        trailY[0] = trailY[2];
                        trailX[1] = trailX[3];
                        trailY[1] = trailY[3];
                        pendingMove = true;
                        trailCount = 2;
                    }
                    break;
                }
                // When the tests were skipped for a short step, a three-point window is trimmed to
                // its last two points.
                if (trailCount == 3) {
                    trailX[0] = trailX[1];
                    trailY[0] = trailY[1];
                    trailX[1] = trailX[2];
                    trailY[1] = trailY[2];
                    trailCount = 2;
                }
                break;
            }
            case "Pen Up": {
                pointIndex += 1;
                // A Pen Up right after the Pen Down: stage 1 with dotCount 1 flushes only the
                // stored down, and this record follows as the current dot.
                if (pointIndex == 1) {
                    lifted = true;
                    stage = 1;
                    dropped[2] = true;
                    dropped[3] = true;
                    break;
                }
                // A Pen Up as the second or third record after the down joins firstDots: with
                // three dots checkFirstPoints3 runs, with four checkFirstPoints4, and dropped[3]
                // keeps a fourth-slot copy out of the flush because the final block sends the
                // current record.
                if (pointIndex <= 3) {
                    lifted = true;
                    firstDots[pointIndex].seq = seq & 0xFF;
                    firstDots[pointIndex].xInt = curX;
                    firstDots[pointIndex].xFrac = curXFrac;
                    firstDots[pointIndex].yInt = curY;
                    firstDots[pointIndex].yFrac = curYFrac;
                    firstDots[pointIndex].force = force;
                    firstDots[pointIndex].angle = angle;
                    firstDots[pointIndex].timestamp = timeBase;
                    stage = 1;
                    hasUp = true;
                    dotCount += 1;
                    if (dotCount == 3) {
                        checkFirstPoints3();
                    } else if (dotCount == 4) {
                        checkFirstPoints4();
                    }
                    dropped[3] = true;
                    break;
                }
                lifted = true;
                upSeq = seq & 0xFF;
                // tmpX and tmpY are the Pen Up position; a step over 1.5 units from the last point
                // puts it into the four-point window to judge the turn at point 2.
                tmpX = curX + (curXFrac / 128.0f);
                tmpY = curY + (curYFrac / 128.0f);
                double dist = Math.sqrt((tmpX - lastX) * (tmpX - lastX) + (tmpY - lastY) * (tmpY - lastY));
                if (trailCount == 3 && dist > 1.5) {
                    trailX[3] = tmpX;
                    trailY[3] = tmpY;
                    angles[1] = angleDiff(angleOf(trailX[1], trailY[1], trailX[2], trailY[2]), angleOf(trailX[2], trailY[2], trailX[3], trailY[3]));
                    // A sharp turn there rolls the previous points back and clears any held move;
                    // a gentle one keeps points 2 and 3 and sets pendingMove to release it.
                    if (angles[1] >= angleLimit) {
                        prevX = trailX[0];
                        prevY = trailY[0];
                        lastX = trailX[1];
                        lastY = trailY[1];
                        pendingMove = false;
                        trailX[0] = trailX[1];
                        trailY[0] = trailY[1];
                        trailX[1] = trailX[3];
                        trailY[1] = trailY[3];
                    } else {
                        trailX[0] = trailX[2];
                        trailY[0] = trailY[2];
                        trailX[1] = trailX[3];
                        trailY[1] = trailY[3];
                        pendingMove = true;
                    }
                }
                if ((trailCount == 3 && !pendingMove) || cornerFlag == 1) {
                    cornerFlag = 0;
                }
                // turnAngle compares the direction of the last segment with the direction from its
                // start to the Pen Up; speedRatio is the Pen Up distance per sequence step
                // relative to that segment.
                int turnAngle = angleDiff(angleOf(prevX, prevY, lastX, lastY), angleOf(prevX, prevY, tmpX, tmpY));
                double segment = Math.sqrt((lastX - prevX) * (lastX - prevX) + (lastY - prevY) * (lastY - prevY));
                if (segment == 0.0)
                    segment = 0.000001;
                double curDist = Math.sqrt((tmpX - lastX) * (tmpX - lastX) + (tmpY - lastY) * (tmpY - lastY));
                if (curDist == 0.0)
                    curDist = 0.000001;
                double ratio = curDist / segment;
                int seqGap;
                if (upSeq > curSeq)
                    seqGap = upSeq - curSeq;
                else
                    seqGap = upSeq + 247 - curSeq;
                double speedRatio = curDist / seqGap / segment;
                if (speedRatio > 15.0 && turnAngle < 30 && segment > 0.1 && curDist > 1.5 || speedRatio > 6.0 && turnAngle < angleLimit && curDist > 3.0) {
                    // An up that overshoots in nearly the same direction is placed on the
                    // extension of the last segment, seqGap steps on: with prev (10,10), last
                    // (11,10) and seqGap 2, calcX = 3 * 11 - 2 * 10 = 13, so the up lands at
                    // (13,10).
                    calcX = (seqGap + 1) * lastX - seqGap * prevX;
                    calcY = (seqGap + 1) * lastY - seqGap * prevY;
                    int intX = (int) (calcX * 100.0f);
                    curX = intX / 100;
                    curXFrac = intX % 100 * 128 / 100;
                    int intY = (int) (calcY * 100.0f);
                    curY = intY / 100;
                    curYFrac = intY % 100 * 128 / 100;
                }
                // A turn of angleThreshold degrees or more one sequence step after the last move
                // snaps the up onto the last point; running second, this overrides the extension
                // above.
                if (turnAngle >= angleThreshold && seqGap == 1 && curDist > 1.5) {
                    calcX = lastX;
                    calcY = lastY;
                    int intX = (int) (calcX * 100.0f);
                    curX = intX / 100;
                    curXFrac = intX % 100 * 128 / 100;
                    int intY = (int) (calcY * 100.0f);
                    curY = intY / 100;
                    curYFrac = intY % 100 * 128 / 100;
                }
                break;
            }
            default:
                break;
        }

        // stage 0 means the first dots are still being gathered, so the Pen Down and the first
        // three moves send nothing here.
        if (stage != 0) {
            if (stage == 1) {
                // Stage-1 flush: every firstDots entry below dotCount that is not dropped goes out
                // in the extended layout with its own time and 1/128 fractions; stage 2 then
                // limits the flush to once per stroke.
                for (int i = 0; i < dotCount; ++i) {
                    if (!dropped[i]) {
                        long millis = firstDots[i].timestamp % 1000L;
                        long seconds = firstDots[i].timestamp / 1000L;
                        // Extended layout: byte 0 sequence; bytes 1 and 3 the high and low byte of
                        // codeType * 1024 + sectionX; byte 2 codeIndex; byte 4 sectionY; bytes 5
                        // to 7 and 8 to 10 the little-endian integer and fraction of X and Y;
                        // 11-12 force; 13-16 seconds; 17-18 milliseconds; 19-20 angle. codeType 2
                        // with sectionX 37 gives 2085, so byte 1 is 8 and byte 3 is 37.
                        int typeIndex = codeType * 1024 + sectionX;
                        dotPacket[0] = (byte) firstDots[i].seq;
                        dotPacket[1] = (byte) (typeIndex / 256);
                        dotPacket[2] = (byte) codeIndex;
                        dotPacket[3] = (byte) (typeIndex % 256);
                        dotPacket[4] = (byte) sectionY;
                        dotPacket[5] = (byte) (firstDots[i].xInt % 256);
                        dotPacket[6] = (byte) (firstDots[i].xInt / 256);
                        dotPacket[7] = (byte) firstDots[i].xFrac;
                        dotPacket[8] = (byte) (firstDots[i].yInt % 256);
                        dotPacket[9] = (byte) (firstDots[i].yInt / 256);
                        dotPacket[10] = (byte) firstDots[i].yFrac;
                        dotPacket[11] = (byte) (firstDots[i].force % 256);
                        dotPacket[12] = (byte) (firstDots[i].force / 256);
                        // Seconds go out low byte first by repeated division: 1234567 ms gives
                        // millis 567 and seconds 1234, so bytes 13 to 16 are 210, 4, 0, 0 and
                        // bytes 17 and 18 are 55 and 2.
                        dotPacket[13] = (byte) (seconds % 256L);
                        seconds /= 256L;
                        dotPacket[14] = (byte) (seconds % 256L);
                        seconds /= 256L;
                        dotPacket[15] = (byte) (seconds % 256L);
                        seconds /= 256L;
                        dotPacket[16] = (byte) seconds;
                        dotPacket[17] = (byte) (millis % 256L);
                        dotPacket[18] = (byte) (millis / 256L);
                        dotPacket[19] = (byte) (firstDots[i].angle % 256);
                        dotPacket[20] = (byte) (firstDots[i].angle / 256);
                        lastEvent = eventName;
                        sendDotPacket(dotPacket, isOnline, extended);
                    }
                }
                stage = 2;
            }

            // A held move goes out ahead of the current dot, only in the extended layout;
            // pendingMove is cleared afterwards, and only on this path.
            if (pendingMove && extended) {
                long millis = pendTime % 1000L;
                long seconds = pendTime / 1000L;
                int typeIndex = codeType * 1024 + sectionX;
                dotPacket[0] = pendSeq;
                dotPacket[1] = (byte) (typeIndex / 256);
                dotPacket[2] = (byte) codeIndex;
                dotPacket[3] = (byte) (typeIndex % 256);
                dotPacket[4] = (byte) sectionY;
                dotPacket[5] = (byte) (pendX % 256);
                dotPacket[6] = (byte) (pendX / 256);
                dotPacket[7] = (byte) pendXFrac;
                dotPacket[8] = (byte) (pendY % 256);
                dotPacket[9] = (byte) (pendY / 256);
                dotPacket[10] = (byte) pendYFrac;
                dotPacket[11] = (byte) (pendForce % 256);
                dotPacket[12] = (byte) (pendForce / 256);
                dotPacket[13] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[14] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[15] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[16] = (byte) seconds;
                dotPacket[17] = (byte) (millis % 256L);
                dotPacket[18] = (byte) (millis / 256L);
                dotPacket[19] = (byte) (pendAngle % 256);
                dotPacket[20] = (byte) (pendAngle / 256);
                lastEvent = "Pen Move";
                sendDotPacket(dotPacket, isOnline, extended);
                pendingMove = false;
            }

            long millis = timeBase % 1000L;
            long seconds = timeBase / 1000L;
            if (!extended) {
                // Compact layout: the position is split into a cell index over 221 by 217 unit
                // cells, 74 per row, and the offset inside the cell. curX 500 and curY 300 give
                // index 2 + 1 * 74 = 76 with offsets 58 and 83; bytes 1 and 2 take the index high
                // and low, 3 to 6 the offsets and fractions, 7-8 force, 15-16 angle, the rest
                // zero.
                int index = curX / 221 + (curY / 217) * 74;
                byte high = (byte) (index / 256);
                byte low = (byte) (index % 256);
                byte xMod = (byte) (curX % 221);
                byte yMod = (byte) (curY % 217);
                dotPacket[0] = seq;
                dotPacket[1] = high;
                dotPacket[2] = low;
                dotPacket[3] = xMod;
                dotPacket[4] = (byte) curXFrac;
                dotPacket[5] = yMod;
                dotPacket[6] = (byte) curYFrac;
                dotPacket[7] = (byte) (force % 256);
                dotPacket[8] = (byte) (force / 256);
                dotPacket[9] = 0;
                dotPacket[10] = 0;
                dotPacket[11] = 0;
                dotPacket[12] = 0;
                dotPacket[13] = 0;
                dotPacket[14] = 0;
                dotPacket[15] = (byte) (angle % 256);
                dotPacket[16] = (byte) (angle / 256);
            } else {
                int typeIndex = codeType * 1024 + sectionX;
                dotPacket[0] = seq;
                dotPacket[1] = (byte) (typeIndex / 256);
                dotPacket[2] = (byte) codeIndex;
                dotPacket[3] = (byte) (typeIndex % 256);
                dotPacket[4] = (byte) sectionY;
                dotPacket[5] = (byte) (curX % 256);
                dotPacket[6] = (byte) (curX / 256);
                dotPacket[7] = (byte) curXFrac;
                dotPacket[8] = (byte) (curY % 256);
                dotPacket[9] = (byte) (curY / 256);
                dotPacket[10] = (byte) curYFrac;
                dotPacket[11] = (byte) (force % 256);
                dotPacket[12] = (byte) (force / 256);
                dotPacket[13] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[14] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[15] = (byte) (seconds % 256L);
                seconds /= 256L;
                dotPacket[16] = (byte) seconds;
                dotPacket[17] = (byte) (millis % 256L);
                dotPacket[18] = (byte) (millis / 256L);
                dotPacket[19] = (byte) (angle % 256);
                dotPacket[20] = (byte) (angle / 256);
            }
            // lastEvent records what was sent last; the 0xA0 branch reads it to ignore moves after
            // a Pen Up.
            lastEvent = eventName;
            sendDotPacket(dotPacket, isOnline, extended);
        }
    }


    /**
     * Routes the packet to parseBinaryDot when useBinary is set, which itself ends in
     * parseRawPacket, and otherwise straight to parseRawPacket.
     */
    private void sendDotPacket(byte[] dotPacket, Boolean isOnline, Boolean extended) {
        int packetLength = dotPacket.length;
        if (useBinary) {
            parseBinaryDot(dotPacket, isOnline, extended);
        } else {
            parseRawPacket(dotPacket, isOnline, extended);
        }
    }

    /**
     * Direction from the first point to the second in degrees, -180 to 180, truncated toward zero:
     * (0,0) to (1,1) gives 45 and (0,0) to (-1,0) gives 180.
     */
    private int angleOf(float x1, float y1, float x2, float y2) {
        double angle = Math.atan2((y2 - y1), (x2 - x1)) / Math.PI * 180.0;
        return (int) angle;
    }

    /**
     * The listener is static, so setting it through any instance replaces it for all.
     */
    public void setPenListener(PenCallback listener) {
        penListener = listener;
    }

    /**
     * The reply comes back as notification 0x91, which onNotify turns into a hex string for
     * sendCommandText.
     */
    private void readUniqueCode() {
        PenLog.d("PenCommAgent", "readPenMcuUinqueCode ...");
        byte[] command = {(byte) 0xD0, (byte) 0x01, (byte) 0xFF};
        sendCommand(command);
    }

    /**
     * Two hex digits per byte, for at most count bytes; a colon follows each of the first five, so
     * [0x0A, 0xFF] gives 0a:ff: and bytes after the fifth run together. Null or empty input
     * returns null.
     */
    private String toHexString(byte[] data, int count) {
        StringBuilder sb = new StringBuilder("");
        if (data != null && data.length > 0) {
            int length = count >= data.length ? data.length : count;
            for (int i = 0; i < length; ++i) {
                String hex = Integer.toHexString(data[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
                if (i < 5) {
                    sb.append(":");
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * X component of the tilt offset; the angle is shifted by angleOffset and taken modulo 360.
     * With angle 0 the direction is 180 degrees, so the result is -2.9431 / 1.524, about -1.93.
     */
    private double calcCosOffset(int angle) {
        double rad = Math.PI * ((angleOffset + angle) % 360) / 180.0;
        return Math.cos(rad) * radius / scaleX;
    }

    /**
     * Y component with the sine negated; at angle 0 the sine is about zero, so the Y offset is
     * about zero.
     */
    private double calcSinOffset(int angle) {
        double rad = Math.PI * ((angleOffset + angle) % 360) / 180.0;
        return -1.0 * Math.sin(rad) * radius / scaleY;
    }

    /**
     * Smallest difference between two directions, 0 to 180: 170 and -170 differ by 340, reported
     * as 20.
     */
    private int angleDiff(int angle1, int angle2) {
        int diff = Math.abs(angle1 - angle2);
        if (diff > 180) {
            diff = 360 - diff;
        }
        return diff;
    }

    /**
     * Scales a 10-bit force by forceMode: 0 multiplies by 4 and 1 by 2, each capped at 1023 (mode
     * 0 gives 800 for 200 and 1023 for 300); 3 and 4 divide by 2 and 4 but keep nonzero forces at
     * least 1 (mode 4 turns 3 into 1); other modes return it unchanged.
     */
    private int scaleForce(int f) {
        Log.i("PenCommAgent", "outputForce----------" + forceMode);
        switch (forceMode) {
            case 0:
                if (f <= 255)
                    f *= 4;
                else
                    f = 1023;
                break;
            case 1:
                if (f <= 511)
                    f *= 2;
                else
                    f = 1023;
                break;
            case 3:
                if (f != 0) {
                    f /= 2;
                    if (f == 0)
                        f = 1;
                }
                break;
            case 4:
                if (f != 0) {
                    f /= 4;
                    if (f == 0)
                        f = 1;
                }
                break;
        }
        return f;
    }

    /**
     * Decodes dotPacket in the layout that extended names, converts fractions from 1/128 to
     * hundredths, stamps the time, scales force, subtracts the tilt offset and passes the dot to
     * handleDot.
     */
    private void parseRawPacket(byte[] dotPacket, Boolean isOnline, Boolean extended) {
        Dot dot = new Dot();
        if (!extended) {
            // Compact layout: the cell index lands in sectionX as its high byte and sectionY as
            // its low byte, so in handleDot a move into another cell counts as a section change.
            dot.seq = dotPacket[0] & 255;
            dot.sectionX = dotPacket[1] & 255;
            dot.sectionY = dotPacket[2] & 255;
            dot.xInt = dotPacket[3] & 255;
            dot.xFrac = (dotPacket[4] & 255) * 100 / 128;
            dot.yInt = dotPacket[5] & 255;
            dot.yFrac = (dotPacket[6] & 255) * 100 / 128;
            dot.force = dotPacket[8] & 255;
            dot.force <<= 8;
            dot.force += dotPacket[7] & 255;
        } else {
            // Extended layout: bytes 1 and 3 rebuild codeType * 1024 + sectionX, so 2085 splits
            // back into codeType 2 and sectionX 37.
            int index = (dotPacket[1] & 255) * 256 + (dotPacket[3] & 255);
            dot.codeType = index / 1024;
            dot.codeIndex = dotPacket[2] & 255;
            dot.sectionX = index % 1024;
            dot.seq = dotPacket[0] & 255;
            dot.sectionY = dotPacket[4] & 255;
            dot.xInt = (dotPacket[5] & 255) + (dotPacket[6] & 255) * 256;
            dot.xFrac = (dotPacket[7] & 255) * 100 / 128;
            dot.yInt = (dotPacket[8] & 255) + (dotPacket[9] & 255) * 256;
            dot.yFrac = (dotPacket[10] & 255) * 100 / 128;
            dot.force = dotPacket[12] & 255;
            dot.force <<= 8;
            dot.force += dotPacket[11] & 255;
        }
        if (dot.sectionY >= 0 && dot.sectionX >= 0) {
            // Reverses the time layout written in parsePacket: seconds from bytes 13..16 times
            // 1000, plus milliseconds from 17..18. The compact layout has no time bytes, so its
            // dot takes the time just parsed.
            dot.timestamp = !extended ? timeBase : ((long) (dotPacket[13] & 255) + ((dotPacket[14] & 255) << 8) + ((dotPacket[15] & 255) << 16)
                    + ((dotPacket[16] & 255) << 24)) * 1000L + (dotPacket[17] & 255) + ((dotPacket[18] & 255) << 8);
            dot.force = scaleForce(dot.force);
            lastForce = dot.force;
            int angle;
            if (!extended) {
                angle = (dotPacket[15] & 255) + (dotPacket[16] & 255) * 256;
            } else {
                angle = (dotPacket[19] & 255) + (dotPacket[20] & 255) * 256;
            }
            dot.angle = angle;
            // At a stroke start the offset is computed from the current angle. Inside a stroke it
            // is recomputed only when the angle has moved more than 45 degrees from lastAngleA and
            // lies within 5 of lastAngleB, so a single stray angle does not move it; lastAngleB
            // follows changes under 10 degrees.
            if (!strokeActive && dot.force > 0) {
                offX = calcCosOffset(angle);
                offY = calcSinOffset(angle);
                lastAngleA = angle;
                lastAngleB = angle;
            } else {
                // With lastAngleA 100, lastAngleB 148 and a new angle 150, the differences are 50
                // and 2, so the offset is recomputed and both references become 150.
                int angleA = angleDiff(angle, lastAngleA);
                int angleB = angleDiff(angle, lastAngleB);
                if (angleA > 45 && angleB < 5) {
                    offX = calcCosOffset(angle);
                    offY = calcSinOffset(angle);
                    lastAngleA = angle;
                }
                if (angleB < 10)
                    lastAngleB = angle;
            }
            // The offset is split into whole units and hundredths and subtracted with a borrow or
            // carry: offX -1.93 gives -1 and -93, so xInt rises by 1 and xFrac by 93, and a
            // resulting xFrac of 120 becomes 20 with xInt one higher.
            int intOffX = (int) offX;
            int fracOffX = (int) ((offX - (float) intOffX) * 100.0);
            int intOffY = (int) offY;
            int fracOffY = (int) ((offY - (float) intOffY) * 100.0);
            dot.xInt -= intOffX;
            dot.xFrac -= fracOffX;
            if (dot.xFrac < 0) {
                dot.xFrac += 100;
                --dot.xInt;
            } else if (dot.xFrac >= 100) {
                dot.xFrac -= 100;
                ++dot.xInt;
            }
            dot.yInt -= intOffY;
            dot.yFrac -= fracOffY;
            if (dot.yFrac < 0) {
                dot.yFrac += 100;
                --dot.yInt;
            } else if (dot.yFrac >= 100) {
                dot.yFrac -= 100;
                ++dot.yInt;
            }
            handleDot(dot, isOnline.booleanValue());
        }
    }

    /**
     * Tracks strokes: a positive-force dot outside a stroke starts one as PEN_DOWN, one inside
     * continues as PEN_MOVE, and the first zero-force dot inside a stroke ends it as PEN_UP.
     * Tagged dots go through DotFilter, and the listener receives the results only for online
     * data.
     */
    private void handleDot(Dot current, boolean isOnline) {
        if (current.force > 0) {
            if (!strokeActive) {
                // A stroke cannot start at a non-positive coordinate; the dot is dropped and the
                // next positive-force dot tries again.
                if (current.xInt <= 0 || current.yInt <= 0) return;
                strokeActive = true;
                lastSectionX = current.sectionX;
                lastSectionY = current.sectionY;
                current.dotType = Dot.DotType.PEN_DOWN;
                lastDot = current;
                prevSpeed = 1.0;
            } else {
                // Moves reported in another section are dropped while the stroke stays active.
                if (lastSectionY != current.sectionY || lastSectionX != current.sectionX) return;
                lastSectionX = current.sectionX;
                lastSectionY = current.sectionY;
                current.dotType = Dot.DotType.PEN_MOVE;
                // Step size is the larger axis change plus one; xFrac / 100 is integer division,
                // so hundredths below 100 add nothing. (10,20) to (13,21) gives max(3,1) + 1 = 4.
                prevSpeed = Math.max(Math.abs(current.xInt + current.xFrac / 100 - lastDot.xInt - lastDot.xFrac / 100),
                        Math.abs(current.yInt + current.yFrac / 100 - lastDot.yInt - lastDot.yFrac / 100)) + 1;
                lastDot = current;
            }
        } else if (strokeActive) {
            curSpeed = Math.max(Math.abs(current.xInt + current.xFrac / 100 - lastDot.xInt - lastDot.xFrac / 100),
                    Math.abs(current.yInt + current.yFrac / 100 - lastDot.yInt - lastDot.yFrac / 100)) + 1;
            // If the final step is more than five times the previous one, the up is placed on the
            // last dot: prevSpeed 2 and curSpeed 12 give a ratio of 6.
            if (curSpeed / prevSpeed > 5.0) {
                current.xInt = lastDot.xInt;
                current.xFrac = lastDot.xFrac;
                current.yInt = lastDot.yInt;
                current.yFrac = lastDot.yFrac;
            }
            strokeActive = false;
            current.dotType = Dot.DotType.PEN_UP;
            lastDot = null;
        }
        // A zero-force dot outside a stroke has no type and is dropped.
        if (current.dotType == null && current.force == 0) return;
        try {
            // An exception from the filter or the listener is printed and ends delivery of the
            // remaining dots of this call.
            for (Dot dot : dotFilter.filter(current)) {
                if (isOnline) {
                    penListener.sendDot(dot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles notification payloads keyed by byte 0. Without a registered listener every
     * notification is only logged.
     */
    private void onNotify(byte[] data) {
        int length, mcuType, mcuVersion, mcuSubVersion, mcuMinor, version;
        byte command = data[0];
        Log.i("PenCommAgent", "penNotifyCommand ======= " + command);
        if (penListener != null) {
            switch (command) {
                case (byte) 0x91: {
                    // Byte 1 gives the code length and the code follows from byte 2.
                    length = data[1] & 0xff;
                    byte[] mcuCode = new byte[length];
                    System.arraycopy(data, 2, mcuCode, 0, length);
                    String mcuUniqueCode = toHexString(mcuCode, length);
                    Log.e("PenCommAgent", "NOTIFY_MCU_UINQUE_CODE:" + mcuUniqueCode);
                    penListener.sendCommandText(mcuUniqueCode);
                    break;
                }
                case (byte) 0xD5: {
                    // The LED state from byte 2 is stored in status and forwarded.
                    byte ledState = (byte) (data[2] & 0xff);
                    Log.e("PenCommAgent", "NOTIFY_LED:" + ledState);
                    status.ledState = ledState;
                    penListener.sendByte(ledState);
                    break;
                }
                case (byte) 0xD7: {
                    // Byte 2 equal to zero is reported as enabled.
                    boolean ledEnable = data[2] == 0x00;
                    Log.e("PenCommAgent", "NOTIFY_LED_STATUS:" + ledEnable);
                    penListener.setEnabled(ledEnable);
                    break;
                }
                case (byte) 0xDB: {
                    mcuVersion = data[4] & 0xFF;
                    mcuSubVersion = data[5] & 0xFF;
                    String firmwareVersion;
                    Log.i("PenCommAgent", "========" + data[1] + ", " + data[2] + ", " + data[3] + ", " + data[4] + ", " + data[5] + ", " + data[6] + ", " + data[7]);
                    mcuType = data[2] & 0xFF;
                    Log.i("PenCommAgent", "-----confirm MCU type of version----" + mcuType);
                    mcuMinor = data[7] & 0xFF;
                    Log.i("PenCommAgent", "小版本号：" + mcuMinor);
                    // version joins the major and sub numbers as major * 10 + sub, so major 1 and
                    // sub 3 give 13, and the minor number is zero-padded to two digits. Type 2
                    // with minor 7 yields MCUF_B13_07; with major 0 and sub 5 the name gets an
                    // extra 0, as in MCUF_B05_07.
                    version = mcuVersion * 10 + mcuSubVersion;
                    Log.i("PenCommAgent", "ver===" + version + "ver_ge==" + mcuSubVersion);

                    // type 1 is an R firmware, anything else a B firmware
                    if (mcuType != 0x01) {
                        if (mcuVersion == 0) {
                            if (mcuMinor < 10)
                                firmwareVersion = "MCUF_B0" + version + "_0" + mcuMinor;
                            else
                                firmwareVersion = "MCUF_B0" + version + "_" + mcuMinor;
                        } else {
                            if (mcuMinor < 10)
                                firmwareVersion = "MCUF_B" + version + "_0" + mcuMinor;
                            else
                                firmwareVersion = "MCUF_B" + version + "_" + mcuMinor;
                        }
                    } else {
                        if (mcuVersion == 0)
                            firmwareVersion = "MCUF_R0" + version;
                        else
                            firmwareVersion = "MCUF_R" + version;
                    }

                    Log.e("PenCommAgent", "NOTIFY_MCUFIRMWARE:" + firmwareVersion);
                    status.firmware = firmwareVersion;
                    penListener.sendText(firmwareVersion);
                    break;
                }
                case (byte) 0xF0: {
                    byte cmd = (byte) (data[2] & 0xff);
                    Log.e("PenCommAgent", "NOTIFY_WRITE_CHANGE_APPLED :" + cmd);
                    penListener.sendCommand(cmd);
                    break;
                }
                case (byte) 0xF3:
                    // Only logged; byte 2 equal to zero is shown as true.
                    Log.e("PenCommAgent", "NOTIFY_WRITE_PENPOINT_PARA :" + (data[2] == 0x00));
                    break;
                default:
                    Log.e("PenCommAgent", "unKnow Command");
                    break;
            }
        } else {
            PenLog.w("PenCommAgent", "penSignal Callback is null");
        }
    }

    /**
     * Checks the first four dots of a stroke in firstDots for outliers. It sets dropped flags for
     * the stage-1 flush, may correct the first dot's position, sets splitPending for two separate
     * pairs, and rebuilds the trail window with prevX, lastX and tmpX for the tests that follow;
     * when hasUp is set the last dot is the Pen Up, and curX and curY may be moved as in the
     * general Pen Up path.
     */
    private void checkFirstPoints4() {
        int[] dotAngles = new int[4];

        Log.i("PenCommAgent", "CheckFirstPtValidate_SplitData_4P: pointX123=" + firstX.length + ",gFirstDots=" + firstDots.length);

        // Rebuilds float positions from the 1/128 fractions stored in firstDots and clears the
        // dropped flags.
        for (int i = 0; i < 4; i += 1) {
            firstX[i] = firstDots[i].xInt + firstDots[i].xFrac / 128.0f;
            firstY[i] = firstDots[i].yInt + firstDots[i].yFrac / 128.0f;
            dotAngles[i] = firstDots[i].angle;
            dropped[i] = false;
        }

        // a1 is the turn at point 1 and a4 the turn at point 2; a2 compares segment 0-1 with 1-3
        // and a3 segment 0-2 with 2-3, so both near 180 mean point 3 heads back toward point 0.
        int a1 = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]),
                angleOf(firstX[1], firstY[1], firstX[2], firstY[2]));
        int a2 = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]),
                angleOf(firstX[1], firstY[1], firstX[3], firstY[3]));
        int a3 = angleDiff(angleOf(firstX[0], firstY[0], firstX[2], firstY[2]),
                angleOf(firstX[2], firstY[2], firstX[3], firstY[3]));
        int a4 = angleDiff(angleOf(firstX[1], firstY[1], firstX[2], firstY[2]),
                angleOf(firstX[2], firstY[2], firstX[3], firstY[3]));
        // Zero distances become 0.000001 so the ratios below never divide by zero.
        double d01 = Math.sqrt((firstX[1] - firstX[0]) * (firstX[1] - firstX[0]) + (firstY[1] - firstY[0]) * (firstY[1] - firstY[0]));
        if (d01 == 0.0)
            d01 = 0.000001;
        double d02 = Math.sqrt((firstX[2] - firstX[0]) * (firstX[2] - firstX[0]) + (firstY[2] - firstY[0]) * (firstY[2] - firstY[0]));
        if (d02 == 0.0)
            d02 = 0.000001;
        double d03 = Math.sqrt((firstX[3] - firstX[0]) * (firstX[3] - firstX[0]) + (firstY[3] - firstY[0]) * (firstY[3] - firstY[0]));
        if (d03 == 0.0)
            d03 = 0.000001;
        double d12 = Math.sqrt((firstX[2] - firstX[1]) * (firstX[2] - firstX[1]) + (firstY[2] - firstY[1]) * (firstY[2] - firstY[1]));
        if (d12 == 0.0)
            d12 = 0.000001;
        double d13 = Math.sqrt((firstX[3] - firstX[1]) * (firstX[3] - firstX[1]) + (firstY[3] - firstY[1]) * (firstY[3] - firstY[1]));
        if (d13 == 0.0)
            d13 = 0.000001;
        double d23 = Math.sqrt((firstX[3] - firstX[2]) * (firstX[3] - firstX[2]) + (firstY[3] - firstY[2]) * (firstY[3] - firstY[2]));
        if (d23 == 0.0)
            d23 = 0.000001;
        double d12To23 = d12 / d23;
        // Points 1 and 2 are dropped when point 3 comes back nearer to point 0 than they are and
        // both lie far off: segments 2-3 and 1-3 at least three times 1-2, with reversals above
        // 135 degrees.
        if ((a2 > 135 && a3 > 135) && d03 < d01 && d03 < d02 && ((d23 / d12) >= 3.0) && ((d13 / d12) >= 3.0)) {
            dropped[1] = true;
            dropped[2] = true;
            trailX[1] = trailX[3];
            trailY[1] = trailY[3];
            trailCount = 2;
            prevX = trailX[0];
            prevY = trailY[0];
            lastX = trailX[3];
            lastY = trailY[3];
        } else if (((d02 / d01) > ratioLimit) && ((d03 / d01) > ratioLimit) && ((d12 / d01) > ratioLimit) &&
                ((d13 / d01) > ratioLimit) && ((d02 / d23) > ratioLimit) && ((d03 / d23) > ratioLimit) &&
                (d12To23 > ratioLimit) && ((d13 / d23) > ratioLimit) && (d01 > 0.001) && (d23 > 0.001) &&
                (d12 > 3.0)) {
            // Two tight pairs far apart: with points (0,0), (0.1,0), (5,0), (5.1,0) the in-pair
            // distances are 0.1 and every cross distance about 5, ratios near 50 against the limit
            // 8, and d12 4.9 exceeds 3. Nothing is dropped yet; the next move picks a pair.
            splitPending = true;
        } else if (((a2 > 135) && (a3 > 135) && (d03 < d01) && (d03 < d02) && ((d23 / d12) < 3.0) &&
                ((d13 / d12) < 3.0) && ((d12 / d02) < 3.0) && (d01 > 1.5))) {
            // A reversal without a large jump: a degenerate or nearly straight first turn drops
            // point 0; otherwise point 0 is corrected using points 1 and 2.
            if (((firstX[0] == firstX[1]) && (firstX[1] == firstX[2])) || ((firstY[0] == firstY[1]) && (firstY[1] == firstY[2])) ||
                    ((firstX[1] == firstX[2]) && (firstY[1] == firstY[2])) || a1 < 20 || a1 > 160) {
                dropped[0] = true;
                trailX[0] = trailX[1];
                trailY[0] = trailY[1];
                trailX[1] = trailX[2];
                trailY[1] = trailY[2];
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                trailCount = 3;
                if (hasUp) {
                    prevX = trailX[0];
                    prevY = trailY[0];
                    lastX = trailX[1];
                    lastY = trailY[1];
                    tmpX = trailX[2];
                    tmpY = trailY[2];
                } else {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                }
                firstPointsDone = true;
            } else {
                // project the first point onto the line through points 1 and 2
                double slope = 0.0;
                // A vertical line gets a very steep slope instead of a division by zero.
                if (firstX[1] == firstX[2])
                    slope = (firstY[2] - firstY[1]) / 0.000001;
                else
                    slope = (firstY[2] - firstY[1]) / (firstX[2] - firstX[1]);
                double intercept = firstY[1] - firstX[1] * slope;
                double estY = firstX[0] * slope + intercept;
                double estX = (firstY[0] - intercept) / slope;
                // The point moves along whichever axis needs the smaller move. With points 1 and 2
                // at (0,0) and (1,2), point 0 at (1,0) would move 1 unit in X or 2 in Y, so X
                // becomes 0. The corrected point is still dropped if it lies more than three times
                // d12 from point 1.
                if (Math.abs(firstX[0] - estX) > Math.abs(firstY[0] - estY)) {
                    int temp = (int) (estY);
                    firstDots[0].yInt = temp;
                    firstDots[0].yFrac = (int) ((estY - (float) temp) * 128.0);
                } else {
                    int temp = (int) (estX);
                    firstDots[0].xInt = temp;
                    firstDots[0].xFrac = (int) ((estX - (float) temp) * 128.0);
                }
                float ex = firstDots[0].xInt + firstDots[0].xFrac / 128.0f;
                float ey = firstDots[0].yInt + firstDots[0].yFrac / 128.0f;
                double estDist = Math.sqrt((firstX[1] - ex) * (firstX[1] - ex) + (firstY[1] - ey) * (firstY[1] - ey));
                if (estDist / d12 > 3.0)
                    dropped[0] = true;
                firstPointsDone = true;
            }

            // The window drops the oldest point and prevX and lastX take the two newest; with a
            // Pen Up the newest is the up, which lands in tmpX instead.
            trailCount = 3;
            if (hasUp) {
                prevX = trailX[1];
                prevY = trailY[1];
                lastX = trailX[2];
                lastY = trailY[2];
                tmpX = trailX[3];
                tmpY = trailY[3];
            } else {
                prevX = trailX[2];
                prevY = trailY[2];
                lastX = trailX[3];
                lastY = trailY[3];
            }
            trailX[0] = trailX[1];
            trailY[0] = trailY[1];
            trailX[1] = trailX[2];
            trailY[1] = trailY[2];
            trailX[2] = trailX[3];
            trailY[2] = trailY[3];
        } else {
            angleDiff(dotAngles[0], dotAngles[1]);
            angleDiff(dotAngles[1], dotAngles[2]);
            angleDiff(dotAngles[2], dotAngles[0]);
            // General case: the turn at point 1, and l, the sequence steps from point 0 to point 1
            // modulo 247 (240 to 3 gives 10); step is segment 0-1 per sequence step.
            cornerAngle = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]), angleOf(firstX[1], firstY[1], firstX[2], firstY[2]));
            int l = (firstDots[1].seq + 247 - firstDots[0].seq) % 247;
            double seg01 = Math.sqrt((firstX[1] - firstX[0]) * (firstX[1] - firstX[0]) + (firstY[1] - firstY[0]) * (firstY[1] - firstY[0]));
            double seg12 = Math.sqrt((firstX[2] - firstX[1]) * (firstX[2] - firstX[1]) + (firstY[2] - firstY[1]) * (firstY[2] - firstY[1]));
            double seg02 = Math.sqrt((firstX[2] - firstX[0]) * (firstX[2] - firstX[0]) + (firstY[2] - firstY[0]) * (firstY[2] - firstY[0]));
            if (seg01 == 0.0)
                seg01 = 0.000001;
            if (seg12 == 0.0)
                seg12 = 0.000001;
            if (seg02 == 0.0)
                seg02 = 0.000001;
            double step = seg01 / l;
            double stepTo12 = step / seg12;
            double seg02To12 = seg02 / seg12;
            // Point 0 counts as a jump when its per-step segment is over 3 times both 1-2 and 0-2
            // together with a turn over 45 degrees, or over 15 times, or over 10 times with
            // segment 1-2 above 0.6, or over 3 times with segment 0-1 over three times 2-3.
            if (stepTo12 > 3.0 && seg02To12 > 3.0 && cornerAngle > 45 && seg12 > 0.08 ||
                    stepTo12 > 15.0 && seg02To12 > 15.0 && seg12 > 0.08 ||
                    stepTo12 > 10.0 && seg02To12 > 10.0 && seg12 > 0.6 ||
                    stepTo12 > 3.0 && seg02To12 > 3.0 && d01 / d23 > 3.0) {
                // If the first three points are neither repeated nor lined up on one axis and the
                // turn lies from 20 to 160 degrees, point 0 is corrected as in the reversal case,
                // the window is set up and the method returns, skipping the point 1, point 2 and
                // Pen Up checks below.
                if ((firstX[0] != firstX[1] || firstX[1] != firstX[2]) && (firstY[0] != firstY[1] || firstY[1] != firstY[2])
                        && (firstX[1] != firstX[2] || firstY[1] != firstY[2]) && cornerAngle >= 20 && cornerAngle <= 160) {
                    double slope = 0.0;
                    if (firstX[1] == firstX[2])
                        slope = (firstY[2] - firstY[1]) / 0.000001;
                    else
                        slope = (firstY[2] - firstY[1]) / (firstX[2] - firstX[1]);
                    double intercept = firstY[1] - firstX[1] * slope;
                    double estY = firstX[0] * slope + intercept;
                    double estX = (firstY[0] - intercept) / slope;
                    if (Math.abs(firstX[0] - estX) > Math.abs(firstY[0] - estY)) {
                        int temp = (int) (estY);
                        firstDots[0].yInt = temp;
                        firstDots[0].yFrac = (int) ((estY - (float) temp) * 128.0);
                    } else {
                        int temp = (int) (estX);
                        firstDots[0].xInt = temp;
                        firstDots[0].xFrac = (int) ((estX - (float) temp) * 128.0);
                    }
                    float ex = firstDots[0].xInt + firstDots[0].xFrac / 128.0f;
                    float ey = firstDots[0].yInt + firstDots[0].yFrac / 128.0f;
                    double estDist = Math.sqrt((firstX[1] - ex) * (firstX[1] - ex) + (firstY[1] - ey) * (firstY[1] - ey));
                    if (estDist / d12 > 3.0)
                        dropped[0] = true;
                    firstPointsDone = true;
                    trailCount = 3;
                    if (hasUp) {
                        prevX = trailX[1];
                        prevY = trailY[1];
                        lastX = trailX[2];
                        lastY = trailY[2];
                        tmpX = trailX[3];
                        tmpY = trailY[3];
                    } else {
                        prevX = trailX[2];
                        prevY = trailY[2];
                        lastX = trailX[3];
                        lastY = trailY[3];
                    }
                    trailX[0] = trailX[1];
                    trailY[0] = trailY[1];
                    trailX[1] = trailX[2];
                    trailY[1] = trailY[2];
                    trailX[2] = trailX[3];
                    trailY[2] = trailY[3];
                    return;
                }
                // Otherwise point 0 is dropped and the window shifts past it.
                dropped[0] = true;
                if (hasUp) {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                    tmpX = trailX[3];
                    tmpY = trailY[3];
                } else {
                    prevX = trailX[2];
                    prevY = trailY[2];
                    lastX = trailX[3];
                    lastY = trailY[3];
                }
                trailX[0] = trailX[1];
                trailY[0] = trailY[1];
                trailX[1] = trailX[2];
                trailY[1] = trailY[2];
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                trailCount = 3;
            }
            double seg12To02 = seg12 / seg02;
            double stepTo02 = step / seg02;
            // Point 1 is dropped when segment 1-2 and the point-0 step are both large against
            // segment 0-2, so points 0 and 2 lie close while point 1 sits away from both.
            if (seg12To02 > 3.0 && stepTo02 > 3.0 && cornerAngle > 45 && seg02 > 0.08
                    || seg12To02 > 15.0 && stepTo02 > 15.0 && seg02 > 0.06
                    || Math.max(seg12To02, stepTo02) * seg02 > 1.5 && seg12To02 > 15.0 && stepTo02 > 15.0) {
                dropped[1] = true;
            }

            // With neither dropped but a reversal over 135 degrees at point 1, the ratios pick
            // which of the two to drop.
            if (!dropped[0] && !dropped[1]) {
                cornerAngle = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]), angleOf(firstX[1], firstY[1], firstX[2], firstY[2]));
                if (cornerAngle > 135) {
                    if (stepTo12 > 3.0 && seg12To02 > 3.0 && seg12 > 0.08) {
                        dropped[0] = true;
                    } else if (seg12To02 > 3.0 && stepTo02 > 3.0 && seg02 > 0.08) {
                        dropped[1] = true;
                    }
                }
            }
            double d12To01 = d12 / d01;
            double d02To01 = d02 / d01;
            // Point 2 is dropped when segment 1-2 is long against both 0-1 and 0-2, unless segment
            // 2-3 continues it with a similar length (ratio 0.66 to 1.5) and a turn under 20
            // degrees.
            if ((d12To01 > 3.0 && d02To01 > 3.0 && a1 > 45 && d12 > 1.5) ||
                    (d12To01 > 15.0 && d02To01 > 15.0 && d12 > 1.5)) {
                if (d12To23 > 0.66 && d12To23 < 1.5 && a4 < 20) {
                    Log.i("PenCommAgent", "CheckFirstPtValidate_SplitData_4P: PT3 NOT Fly 1");
                } else {
                    Log.i("PenCommAgent", "CheckFirstPtValidate_SplitData_4P: PT3 Fly 1");
                    dropped[2] = true;
                    trailCount = 3;
                    if (hasUp) {
                        prevX = trailX[0];
                        prevY = trailY[0];
                        lastX = trailX[1];
                        lastY = trailY[1];
                        tmpX = trailX[3];
                        tmpY = trailY[3];
                    } else {
                        prevX = trailX[1];
                        prevY = trailY[1];
                        lastX = trailX[3];
                        lastY = trailY[3];
                    }
                    trailX[2] = trailX[3];
                    trailY[2] = trailY[3];
                }
            }
            // Each dropped flag removes its point from the window and reassigns prevX, lastX and,
            // with a Pen Up, tmpX to the newest kept points; with nothing dropped the window just
            // shifts by one.
            if (dropped[0]) {
                trailX[0] = trailX[1];
                trailY[0] = trailY[1];
                trailX[1] = trailX[2];
                trailY[1] = trailY[2];
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                trailCount = 3;
                if (hasUp) {
                    prevX = trailX[0];
                    prevY = trailY[0];
                    lastX = trailX[1];
                    lastY = trailY[1];
                    tmpX = trailX[2];
                    tmpY = trailY[2];
                } else {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                }
            }

            if (dropped[1]) {
                trailX[1] = trailX[2];
                trailY[1] = trailY[2];
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                if (hasUp) {
                    prevX = trailX[0];
                    prevY = trailY[0];
                    lastX = trailX[1];
                    lastY = trailY[1];
                    tmpX = trailX[2];
                    tmpY = trailY[2];
                } else {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                }
                trailCount = 3;
            }
            if (dropped[2]) {
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                trailCount = 3;
                if (hasUp) {
                    prevX = trailX[0];
                    prevY = trailY[0];
                    lastX = trailX[1];
                    lastY = trailY[1];
                    tmpX = trailX[2];
                    tmpY = trailY[2];
                } else {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                }
            }
            if (!dropped[0] && !dropped[1] && !dropped[2]) {
                trailCount = 3;
                trailX[0] = trailX[1];
                trailY[0] = trailY[1];
                trailX[1] = trailX[2];
                trailY[1] = trailY[2];
                trailX[2] = trailX[3];
                trailY[2] = trailY[3];
                if (hasUp) {
                    prevX = trailX[0];
                    prevY = trailY[0];
                    lastX = trailX[1];
                    lastY = trailY[1];
                    tmpX = trailX[2];
                    tmpY = trailY[2];
                } else {
                    prevX = trailX[1];
                    prevY = trailY[1];
                    lastX = trailX[2];
                    lastY = trailY[2];
                }
            }
            // With a Pen Up as point 3, the up is corrected as in the general Pen Up path, using
            // the last two kept points and the sequence gap from the kept point before the up.
            if (hasUp) {
                float x1 = firstX[1];
                float y1 = firstY[1];
                float x2 = firstX[2];
                float y2 = firstY[2];
                float x3 = firstX[3];
                float y3 = firstY[3];
                int seq1 = firstDots[3].seq;
                int seq2 = firstDots[2].seq;
                if (dropped[2]) {
                    x1 = firstX[0];
                    y1 = firstY[0];
                    x2 = firstX[1];
                    y2 = firstY[1];
                    x3 = firstX[3];
                    y3 = firstY[3];
                    seq2 = firstDots[1].seq;
                } else if (dropped[1]) {
                    x1 = firstX[0];
                    y1 = firstY[0];
                    x2 = firstX[2];
                    y2 = firstY[2];
                    x3 = firstX[3];
                    y3 = firstY[3];
                    seq2 = firstDots[2].seq;
                }

                int turn = angleDiff(angleOf(x1, y1, x2, y2), angleOf(x1, y1, x3, y3));
                double sd1 = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                if (sd1 == 0)
                    sd1 = 0.000001;

                double sd2 = Math.sqrt((y3 - y2) * (y3 - y2) + (x3 - x2) * (x3 - x2));
                if (sd2 == 0)
                    sd2 = 0.000001;

                int gap;
                if (seq1 > seq2)
                    gap = seq1 - seq2;
                else
                    gap = seq1 + 247 - seq2;

                // ratc is the up distance per sequence step against the last segment, with the
                // turn measured from the segment's start as in the general path; the gap wraps at
                // 247.
                double ratc = sd2 / gap / sd1;
                if (((ratc > 15.0) && (turn < 30) && (sd1 > 0.1)) ||
                        ((ratc > 6.0) && (turn < 30) && (sd2 > 3.0))) {
                    // Extends the last segment by gap steps: x1 0, x2 1 and gap 2 give 3 * 1 - 2 *
                    // 0 = 3.
                    float pcy = (gap + 1) * y2 - y1 * gap;
                    int intX = (int) (((gap + 1) * x2 - gap * x1) * 100.0f);
                    curX = intX / 100;
                    curXFrac = intX % 100 * 128 / 100;
                    int intY = (int) (100.0f * pcy);
                    curY = intY / 100;
                    curYFrac = intY % 100 * 128 / 100;
                }

                // A sharp turn one step after the last point snaps the up onto it, overriding the
                // extension.
                if (turn >= angleThreshold && gap == 1) {
                    int intX = (int) (100.0f * x2);
                    curX = intX / 100;
                    curXFrac = intX % 100 * 128 / 100;
                    int intY = (int) (100.0f * y2);
                    curY = intY / 100;
                    curYFrac = intY % 100 * 128 / 100;
                }
            }
            firstPointsDone = true;
        }
    }

    /**
     * Three-dot variant for a stroke whose Pen Up is its third record: runs the point 0 and point
     * 1 jump tests of checkFirstPoints4 on the down, the move and the up, then judges the up, and
     * trims the window to two points when any is dropped.
     */
    private void checkFirstPoints3() {
        int[] dotAngles = new int[3];
        dropped[3] = true;

        for (int i = 0; i < 3; i += 1) {
            firstX[i] = firstDots[i].xInt + firstDots[i].xFrac / 128.0f;
            firstY[i] = firstDots[i].yInt + firstDots[i].yFrac / 128.0f;
            dotAngles[i] = firstDots[i].angle;
            dropped[i] = false;
        }
        cornerAngle = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]),
                angleOf(firstX[1], firstY[1], firstX[2], firstY[2]));
        // If both sequence numbers match, l is 0 and step becomes infinite, so the step ratios
        // exceed every threshold.
        int l = (firstDots[1].seq + 247 - firstDots[0].seq) % 247;
        flag = 0;
        double d01 = Math.sqrt((firstX[1] - firstX[0]) * (firstX[1] - firstX[0]) + (firstY[1] - firstY[0]) * (firstY[1] - firstY[0]));
        double d12 = Math.sqrt((firstX[2] - firstX[1]) * (firstX[2] - firstX[1]) + (firstY[2] - firstY[1]) * (firstY[2] - firstY[1]));
        double d02 = Math.sqrt((firstX[2] - firstX[0]) * (firstX[2] - firstX[0]) + (firstY[2] - firstY[0]) * (firstY[2] - firstY[0]));
        if (d01 == 0)
            d01 = 0.000001;
        if (d12 == 0)
            d12 = 0.000001;
        if (d02 == 0)
            d02 = 0.000001;
        double step = d01 / l;
        double stepTo12 = step / d12;
        double d02To12 = d02 / d12;
        // A step per sequence more than 3 times the later segments with a turn over 45 degrees, or
        // more than 15 times, marks point 0 as a jump; it is corrected toward points 1 and 2 when
        // the turn is 20 to 160 degrees and the points are not degenerate, returning at once, and
        // dropped otherwise.
        if (stepTo12 > 3.0 && d02To12 > 3.0 && cornerAngle > 45 && d12 > 0.08 ||
                stepTo12 > 15.0 && d02To12 > 15.0 && d12 > 0.08) {
            if ((firstX[0] != firstX[1] || firstX[1] != firstX[2]) && (firstY[0] != firstY[1] || firstY[1] != firstY[2])
                    && (firstX[1] != firstX[2] || firstY[1] != firstY[2]) && cornerAngle >= 20 && cornerAngle <= 160) {
                // project the first point onto the line through points 1 and 2
                double slopeagain = 0.0;
                if (firstX[1] == firstX[2])
                    slopeagain = (firstY[2] - firstY[1]) / 0.000001;
                else
                    slopeagain = (firstY[2] - firstY[1]) / (firstX[2] - firstX[1]);

                double yintercept = firstY[1] - firstX[1] * slopeagain;
                double recy = firstX[0] * slopeagain + yintercept;
                double recx = (firstY[0] - yintercept) / slopeagain;
                if (Math.abs(firstX[0] - recx) > Math.abs(firstY[0] - recy)) {
                    int temp = (int) (recy);
                    firstDots[0].yInt = temp;
                    firstDots[0].yFrac = (int) ((recy - (float) temp) * 128.0);
                } else {
                    int temp = (int) recx;
                    firstDots[0].xInt = temp;
                    firstDots[0].xFrac = (int) ((recx - (float) temp) * 128.0);
                }
                float ex = firstDots[0].xInt + firstDots[0].xFrac / 128.0f;
                float ey = firstDots[0].yInt + firstDots[0].yFrac / 128.0f;
                double dis = Math.sqrt((firstX[1] - ex) * (firstX[1] - ex) + (firstY[1] - ey) * (firstY[1] - ey));
                if ((dis / d12) > 3.0)
                    dropped[0] = true;
                firstPointsDone = true;
                return;
            }
            dropped[0] = true;
        }

        // Point 1 is dropped when it is far from points 0 and 2 while those lie close together.
        double d12To02 = d12 / d02;
        double stepTo02 = step / d02;
        if ((d12To02 > 3.0 && stepTo02 > 3.0 && cornerAngle > 45) ||
                (d12To02 > 15.0 && stepTo02 > 15.0)) {
            dropped[1] = true;
        }
        if (!dropped[0] && !dropped[1]) {
            cornerAngle = angleDiff(angleOf(firstX[0], firstY[0], firstX[1], firstY[1]),
                    angleOf(firstX[1], firstY[1], firstX[2], firstY[2]));
            if (cornerAngle > 135) {
                if (stepTo12 > 3.0 && d12To02 > 3.0) {
                    dropped[0] = true;
                } else if (d12To02 > 3.0 && stepTo02 > 3.0 && d02 > 0.08) {
                    dropped[1] = true;
                }
            }
        }
        // The up, point 2, is dropped when segments 1-2 and 0-2 are both long against the
        // per-sequence step of segment 0-1.
        double d12ToStep = d12 / step;
        double d02ToStep = d02 / step;
        if (((d12ToStep > 3.0 && d02ToStep > 3.0 && cornerAngle > 45) ||
                (d12ToStep > 15.0 && d02ToStep > 15.0)) && hasUp) {
            dropped[2] = true;
        }
        // Each drop shrinks the window to two points.
        if (dropped[0]) {
            trailX[0] = trailX[1];
            trailY[0] = trailY[1];
            trailX[1] = trailX[2];
            trailY[1] = trailY[2];
            trailCount = 2;
        }
        if (dropped[1]) {
            trailX[1] = trailX[2];
            trailY[1] = trailY[2];
            trailCount = 2;
        }
        if (dropped[2] && hasUp) {
            trailCount = 2;
        }

        // With nothing dropped, the up is judged like a move in the three-point test, using
        // seqDelta from the last move: a gentle turn with a long jump, or a sharp turn, drops it
        // and leaves two points.
        if (!dropped[0] && !dropped[1] && !dropped[2] && hasUp) {
            trailCount = 3;
            angles[0] = angleDiff(angleOf(trailX[0], trailY[0], trailX[1], trailY[1]),
                    angleOf(trailX[1], trailY[1], trailX[2], trailY[2]));
            double sd1 = Math.sqrt((trailX[1] - trailX[0]) * (trailX[1] - trailX[0]) + (trailY[1] - trailY[0]) * (trailY[1] - trailY[0]));
            if (sd1 == 0)
                sd1 = 0.000001;

            double rat2 = Math.sqrt((trailX[2] - trailX[1]) * (trailX[2] - trailX[1]) + (trailY[2] - trailY[1]) * (trailY[2] - trailY[1])) / seqDelta;
            if (rat2 == 0.0)
                rat2 = 0.000001;

            double rat = rat2 / sd1;
            if (angles[0] < angleLimit) {
                if (!(rat < distLimit1) && !(rat2 < distLimit2)) {
                    firstPointsDone = true;
                    dropped[2] = true;
                    trailCount = 2;
                    return;
                }
                if (rat > 2 * distLimit1 && sd1 > 0.1) {
                    firstPointsDone = true;
                    dropped[2] = true;
                    trailCount = 2;
                    return;
                }
                dropped[2] = false;
                trailCount = 3;
            } else {
                dropped[2] = true;
                trailCount = 2;
            }
        }
        firstPointsDone = true;

    }

    /**
     * Alternative tracking over a finished dotPacket, taking the action from byte 21 (1 down, 2
     * move, 3 up) and positions from the extended layout. It runs the same window tests as
     * parsePacket on bufX and bufY, may hold a copy in pendingPacket, and always ends by passing
     * the current packet, after any held one, to parseRawPacket.
     */
    private void parseBinaryDot(byte[] dotPacket, Boolean isOnline, Boolean extended) {
        String penAction = "";
        switch (dotPacket[21]) {
            case 0x01:
                penAction = "Pen Down";
                break;
            case 0x02:
                penAction = "Pen Move";
                break;
            case 0x03:
                penAction = "Pen Up";
                break;
            default:
                break;
        }
        switch (penAction) {
            case "Pen Down":
                binCount = 0;
                binPrevSeq = -1;
                binLastSeq = dotPacket[0];
                binCurSeq = dotPacket[0];
                // Position is the little-endian 16-bit integer plus the 1/128 fraction from bytes
                // 5 to 10.
                binCurX = (float) (dotPacket[5] & 0xFF) + (dotPacket[6] & 0xFF) * 256 + (dotPacket[7] & 0xFF) / 128.0F;
                binCurY = (float) (dotPacket[8] & 0xFF) + (dotPacket[9] & 0xFF) * 256 + (dotPacket[10] & 0xFF) / 128.0F;
                binPrevX = binCurX;
                binPrevY = binCurY;
                binStage = 1;
                bufPending = false;
                bufX[binStage - 1] = binCurX;
                bufY[binStage - 1] = binCurY;
                lastEvent = "Pen Down";
                break;
            case "Pen Move": {
                binCount += 1;
                binCurSeq = dotPacket[0];
                binPrevSeq = binLastSeq;
                binLastSeq = dotPacket[0];
                // Sequence distance wraps at 247 as in parsePacket.
                if (binLastSeq > binPrevSeq)
                    binSeqDelta = binLastSeq - binPrevSeq;
                else
                    binSeqDelta = binLastSeq + 247 - binPrevSeq;
                binPrevX = binCurX;
                binPrevY = binCurY;
                binCurX = (float) (dotPacket[5] & 0xFF) + (dotPacket[6] & 0xFF) * 256 + (dotPacket[7] & 0xFF) / 128.0F;
                binCurY = (float) (dotPacket[8] & 0xFF) + (dotPacket[9] & 0xFF) * 256 + (dotPacket[10] & 0xFF) / 128.0F;
                double spacing = Math.sqrt((binCurX - binPrevX) * (binCurX - binPrevX) + (lastY - binPrevY) * (lastY - binPrevY));
                if (spacing == 0.0)
                    spacing = 0.000001;
                if (spacing > 3.2)
                    angleLimitB = 60;
                else if (spacing > 1.6)
                    angleLimitB = 45;
                else
                    angleLimitB = 30;

                // binStage counts the points in the window, and the new point is appended before
                // the tests.
                binStage += 1;
                bufX[binStage - 1] = binCurX;
                bufY[binStage - 1] = binCurY;
                if (binStage > 2) {
                    if (binStage == 3) {
                        bufAngle[0] = angleDiff(angleOf(bufX[0], bufY[0], bufX[1], bufY[1]),
                                angleOf(bufX[1], bufY[1], bufX[2], bufY[2]));
                        double d1 = Math.sqrt((bufX[1] - bufX[0]) * (bufX[1] - bufX[0]) +
                                (bufY[1] - bufY[0]) * (bufY[1] - bufY[0]));
                        if (d1 == 0.0)
                            d1 = 0.000001;
                        double d2 = Math.sqrt((bufX[2] - bufX[1]) * (bufX[2] - bufX[1]) +
                                (bufY[2] - bufY[1]) * (bufY[2] - bufY[1])) / binSeqDelta;
                        if (d2 == 0.0)
                            d2 = 0.000001;
                        double ratio = d2 / d1;
                        // Same rejection as the three-point test in parsePacket: the point stays
                        // in the window but binCurX falls back to the previous point.
                        if ((ratio > 60.0) && (d1 > 0.000001) && (bufAngle[0] >= 20) ||
                                (ratio > 2000000.0) && (d1 >= 0.000001)) {
                            bufX[0] = bufX[1];
                            bufY[0] = bufY[1];
                            bufX[1] = bufX[2];
                            bufY[1] = bufY[2];
                            binCurX = bufX[1];
                            binCurY = bufY[1];
                            binStage = 2;
                            return;
                        }
                        if (bufAngle[0] < angleLimitB) {
                            if (!(ratio < distLimitB1) && !(d2 < distLimitB2)) {
                                binStage = 2;
                                bufX[2] = 2.0f * bufX[1] - bufX[0];
                                bufY[2] = 2.0f * bufY[1] - bufY[0];
                                bufX[0] = bufX[1];
                                bufY[0] = bufY[1];
                                bufX[1] = bufX[2];
                                bufY[1] = bufY[2];
                                binCurX = bufX[1];
                                binCurY = bufY[1];
                                return;
                            }
                            if (ratio > 2 * distLimitB1 && d1 > 0.1) {
                                binStage = 2;
                                bufX[2] = 2.0f * bufX[1] - bufX[0];
                                bufY[2] = 2.0f * bufY[1] - bufY[0];
                                bufX[0] = bufX[1];
                                bufY[0] = bufY[1];
                                bufX[1] = bufX[2];
                                bufY[1] = bufY[2];
                                binCurX = bufX[1];
                                binCurY = bufY[1];
                                return;
                            }
                            // A medium jump is held by copying 21 bytes into pendingPacket; it
                            // reaches parseRawPacket first only once bufPending is set.
                            if (ratio > distLimitB1) {
                                for (int i = 0; i < 21; i += 1)
                                    pendingPacket[i] = dotPacket[i];
                                return;
                            }
                            bufX[0] = bufX[1];
                            bufY[0] = bufY[1];
                            bufX[1] = bufX[2];
                            bufY[1] = bufY[2];
                            binStage = 2;
                            break;
                        }
                        if (!(binSeqDelta * ratio < distLimitB1) && !(d2 < distLimitB2)) {
                            binStage = 2;
                            bufX[2] = 2.0f * bufX[1] - bufX[0];
                            bufY[2] = 2.0f * bufY[1] - bufY[0];
                            bufX[0] = bufX[1];
                            bufY[0] = bufY[1];
                            bufX[1] = bufX[2];
                            bufY[1] = bufY[2];
                            binCurX = bufX[1];
                            binCurY = bufY[1];
                            return;
                        }
                        for (int i = 0; i < 21; i += 1)
                            pendingPacket[i] = dotPacket[i];
                        return;
                    }
                    if (binStage == 4) {
                        bufAngle[1] = angleDiff(angleOf(bufX[1], bufY[1], bufX[2], bufY[2]),
                                angleOf(bufX[2], bufY[2], bufX[3], bufY[3]));
                        double d1 = Math.sqrt((bufX[2] - bufX[1]) * (bufX[2] - bufX[1]) +
                                (bufY[2] - bufY[1]) * (bufY[2] - bufY[1]));
                        if (d1 == 0.0)
                            d1 = 0.000001;
                        double d2 = Math.sqrt((bufX[3] - bufX[2]) * (bufX[3] - bufX[2]) +
                                (bufY[3] - bufY[2]) * (bufY[3] - bufY[2])) / binSeqDelta;
                        if (d2 == 0.0)
                            d2 = 0.000001;
                        double ratio = d2 / d1;
                        // Four-point test: a rejection sets binStage back to 3, so the next append
                        // overwrites the point, and binFlag marks the first test for the Pen Up
                        // path.
                        if ((ratio > 60.0) && (d1 > 0.000001) && (bufAngle[1] >= 20) ||
                                (ratio > 2000000.0) && (d1 >= 0.000001) ||
                                (ratio > 12.0) && (d1 >= 0.1) && (bufAngle[1] >= 60)) {
                            binStage = 3;
                            binFlag = 1;
                            return;
                        }
                        binFlag = 0;
                        if (bufAngle[1] >= angleLimitB) {
                            double x = ratio * binSeqDelta;
                            if (!(x < distLimitB1) && !(d1 < distLimitB2)) {
                                binStage = 3;
                                return;
                            }
                            if (x > 2 * distLimitB1 && d1 > 0.1) {
                                binStage = 3;
                                return;
                            }
                            bufPending = false;
                            bufX[2] = 2.0f * bufX[1] - bufX[0];
                            bufY[2] = 2.0f * bufY[1] - bufY[0];
                            bufX[0] = bufX[2];
                            bufY[0] = bufY[2];
                            bufX[1] = bufX[3];
                            bufY[1] = bufY[3];
                            binStage = 2;
                            break;
                        }
                        // Gentle turn: a long jump is rejected; otherwise the window keeps points
                        // 2 and 3 and bufPending releases the held packet before this one.
                        if (!(ratio < distLimitB1) && !(d1 < distLimitB2)) {
                            binStage = 3;
                            return;
                        }
                        bufX[0] = bufX[2];
                        bufY[0] = bufY[2];
                        bufX[1] = bufX[3];
                        bufY[1] = bufY[3];
                        bufPending = true;
                        binStage = 2;
                    }
                }
                break;
            }
            case "Pen Up":
                binCount += 1;
                if (pointIndex != 1) {
                    lifted = true;
                    binUpSeq = dotPacket[0];
                    binUpX = (float) (dotPacket[5] & 0xFF) + (dotPacket[6] & 0xFF) * 256 + (dotPacket[7] & 0xFF) / 128.0F;
                    binUpY = (float) (dotPacket[8] & 0xFF) + (dotPacket[9] & 0xFF) * 256 + (dotPacket[10] & 0xFF) / 128.0F;
                    if (binStage == 3) {
                        bufX[3] = binUpX;
                        bufY[3] = binUpY;
                        bufAngle[1] = angleDiff(angleOf(bufX[1], bufY[1], bufX[2], bufY[2]),
                                angleOf(bufX[2], bufY[2], bufX[3], bufY[3]));
                        if (bufAngle[1] >= angleLimitB) {
                            bufPending = false;
                            bufX[0] = bufX[1];
                            bufY[0] = bufY[1];
                            bufX[1] = bufX[3];
                            bufY[1] = bufY[3];
                        } else {
                            bufX[0] = bufX[2];
                            bufY[0] = bufY[2];
                            bufX[1] = bufX[3];
                            bufY[1] = bufY[3];
                            bufPending = true;
                        }
                    }
                    // After an accepted corner, or when the last point failed the first four-point
                    // test, the current point is replaced by the midpoint of the previous point
                    // and the up.
                    if ((binStage == 3 && !bufPending) || binFlag == 1) {
                        binCurX = (binPrevX + binUpX) / 2.0F;
                        binCurY = (binPrevY + binUpY) / 2.0F;
                        binFlag = 0;
                    }
                    int corner = angleDiff(angleOf(binPrevX, binPrevY, binCurX, binCurY),
                            angleOf(binPrevX, binPrevY, binUpX, binUpY));
                    double segment = Math.sqrt((binCurX - binPrevX) * (binCurX - binPrevX) +
                            (binCurY - binPrevY) * (binCurY - binPrevY));
                    if (segment == 0)
                        segment = 0.000001;

                    double curDist = Math.sqrt((binUpX - binCurX) * (binUpX - binCurX) +
                            (binUpY - binCurY) * (binUpY - binCurY));
                    if (curDist == 0)
                        curDist = 0.000001;

                    double curRatio = curDist / segment;
                    int seqGap;
                    if (binUpSeq > binCurSeq)
                        seqGap = binUpSeq - binCurSeq;
                    else
                        seqGap = binUpSeq + 247 - binCurSeq;
                    // An up far beyond the current point per sequence step, in nearly the same
                    // direction, is extended along the last segment; a turn of 30 degrees or more
                    // instead snaps it to the current point.
                    if (curDist / seqGap / segment > 15.0 && corner < 30 && segment > 0.1) {
                        calcX = (seqGap + 1) * binCurX - seqGap * binPrevX;
                        calcY = (seqGap + 1) * binCurY - seqGap * binPrevY;
                        int intX = (int) (calcX * 100.0f);
                        curX = intX / 100;
                        curXFrac = intX % 100 * 128 / 100;
                        int intY = (int) (calcY * 100.0f);
                        curY = intY / 100;
                        curYFrac = intY % 100 * 128 / 100;
                    }
                    if (corner >= 30) {
                        calcX = binCurX;
                        calcY = binCurY;
                        int intX = (int) (calcX * 100.0f);
                        curX = intX / 100;
                        curXFrac = intX % 100 * 128 / 100;
                        int intY = (int) (calcY * 100.0f);
                        curY = intY / 100;
                        curYFrac = intY % 100 * 128 / 100;
                    }
                }
                break;
            default:
                break;
        }
        // A held packet goes out before the current one; the current packet is forwarded in every
        // case.
        if (bufPending) {
            parseRawPacket(pendingPacket, isOnline, extended);
            bufPending = false;
        }
        parseRawPacket(dotPacket, isOnline, extended);
    }
}
