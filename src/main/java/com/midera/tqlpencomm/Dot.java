/*
 * A mutable record for one pen sample: counter, book and page ids, a position kept as x/fx and
 * y/fy pairs, force, angle, time and mode codes, tagged as pen-down, move or up.
 */
package com.midera.tqlpencomm;

public class Dot {
    public int counter;
    public int bookId;
    public int pageId;
    public int x;
    public int fx;
    public int y;
    public int fy;
    public int force;
    public int angle;
    public long timestamp;
    public int modeId;
    public int modeCode;
    public DotType type;

    public Dot() {
    }

    public Dot(int counter, int bookId, int pageId, int x, int fx, int y, int fy, int force, int angle,
               long timestamp, int modeId, int modeCode, DotType type) {
        this.counter = counter;
        this.bookId = bookId;
        this.pageId = pageId;
        this.x = x;
        this.fx = fx;
        this.y = y;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.timestamp = timestamp;
        this.modeId = modeId;
        this.modeCode = modeCode;
        this.type = type;
    }

    @Override
    public String toString() {
        // Each pair is joined with a dot as plain integers, so x=12, fx=5 prints 12.5 and fx=50
        // prints 12.50; counter, angle, timestamp and mode fields are left out.
        return "Dot{" + type + " book=" + bookId + " page=" + pageId + " x=" + x + "." + fx
                + " y=" + y + "." + fy + " force=" + force + "}";
    }

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }
}
