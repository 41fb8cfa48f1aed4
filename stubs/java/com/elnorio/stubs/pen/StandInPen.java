package com.elnorio.stubs.pen;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the smart pen (a device): a plain pen model with a BLE name and address, USB ids,
 * and the USB HID input reports a pen sends: its reply to the agent's opening requests (unique
 * code 0x91, firmware 0xDB, in 0xD0 frames) and the dot packets of a stroke (0xFE base and pen
 * down, 0xFC moves and lift, extended layout, in 0xD1 frames), as com.midera.tqlpenline's
 * PenCommAgent decodes them. It holds no Android code: the host glue presents it to the app (for Robolectric see
 * src/test/java/com/elnorio/stubs/pen/PenHost.java). The BLE agent's UUIDs and commands are blank
 * in the SDK, so over BLE the pen can be found and connected but exchanges no data.
 */
public class StandInPen {
    public static final int REPORT_SIZE = 64;

    public final String name;
    public final String address;
    public final int vendorId;
    public final int productId;
    private int seq = 0;

    public StandInPen(String name, String address, int vendorId, int productId) {
        this.name = name;
        this.address = address;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public StandInPen() {
        this("StandInPen-0001", "0A:00:00:00:00:01", 0x0F0F, 0x0001);
    }

    /** The reports the pen sends once the agent has opened it. */
    public List<byte[]> hello() {
        List<byte[]> frames = new ArrayList<>();
        frames.add(frame(0xD0, new byte[]{(byte) 0x91, 4, 0x01, 0x02, 0x03, 0x04}));
        frames.add(frame(0xD0, new byte[]{(byte) 0xDB, 6, 0, 0, 1, 5, 0, 3}));
        return frames;
    }

    /**
     * The reports of one stroke through points given as {x, y} in dot grid units (fractions
     * allowed), x and y below 4096, all within 255 units of the first point; force is the pressure of the moves.
     */
    public List<byte[]> stroke(float[][] points, int force) {
        List<byte[]> frames = new ArrayList<>();
        int baseX = (int) points[0][0];
        int baseY = (int) points[0][1];
        int fx = frac(points[0][0]);
        int fy = frac(points[0][1]);
        byte[] base = new byte[10];
        base[0] = (byte) 0xFE;
        base[1] = 0x01;
        base[2] = (byte) 0xA0;
        // extended layout, code type 3 (both type bits set), section 0, 12-bit base coordinates
        base[3] = 0x40;
        base[4] = (byte) ((baseX >> 8) & 0x0F);
        base[5] = (byte) baseX;
        base[6] = (byte) ((fx << 1) | 0x01);
        base[8] = (byte) ((baseY >> 6) & 0x3F);
        base[9] = (byte) (((baseY & 0x3F) << 2) | ((fy >> 5) & 0x03));
        frames.add(frame(0xD1, base));
        byte[] down = new byte[10];
        down[0] = (byte) 0xFE;
        down[1] = 0x02;
        down[2] = (byte) ((fy & 0x1F) << 3);
        down[3] = (byte) ((force >> 8) & 0x03);
        down[4] = (byte) force;
        down[5] = (byte) nextSeq();
        frames.add(frame(0xD1, down));
        for (int i = 1; i < points.length; i++) {
            frames.add(frame(0xD1, move(points[i][0] - baseX, points[i][1] - baseY, force)));
        }
        float[] last = points[points.length - 1];
        frames.add(frame(0xD1, move(last[0] - baseX, last[1] - baseY, 0)));
        return frames;
    }

    private byte[] move(float dx, float dy, int force) {
        // x = base + sign * ax + fx / 128, so a negative delta takes the whole part below it
        int ax = (int) Math.abs(Math.floor(dx));
        int ay = (int) Math.abs(Math.floor(dy));
        int fx = frac((float) (dx - Math.floor(dx)));
        int fy = frac((float) (dy - Math.floor(dy)));
        byte[] p = new byte[10];
        p[0] = (byte) 0xFC;
        p[1] = 8;
        p[2] = (byte) (0xA0 | (dx >= 0 ? 0x04 : 0) | ((ax >> 6) & 0x03));
        p[3] = (byte) (((ax & 0x3F) << 2) | ((fx >> 5) & 0x03));
        p[4] = (byte) (((fx & 0x1F) << 3) | (dy >= 0 ? 0x04 : 0) | ((ay >> 6) & 0x03));
        p[5] = (byte) (((ay & 0x3F) << 2) | ((fy >> 5) & 0x03));
        p[6] = (byte) ((fy & 0x1F) << 3);
        p[7] = (byte) ((force >> 8) & 0x03);
        p[8] = (byte) force;
        p[9] = (byte) nextSeq();
        return p;
    }

    private int nextSeq() {
        seq = (seq + 1) % 247;
        return seq;
    }

    private static int frac(float v) {
        return (int) ((v - (int) v) * 128) & 0x7F;
    }

    private static byte[] frame(int command, byte[] payload) {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = (byte) command;
        report[1] = (byte) payload.length;
        System.arraycopy(payload, 0, report, 2, payload.length);
        return report;
    }
}
