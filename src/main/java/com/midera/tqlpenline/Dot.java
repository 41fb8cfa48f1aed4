/*
 * A mutable record for one pen sample: sequence number, section, position as integer and fraction
 * fields, force, angle, time and code fields, tagged down, move or up.
 */
package com.midera.tqlpenline;

public class Dot {
    public int seq;
    public int sectionX;
    public int sectionY;
    public int xInt;
    public int xFrac;
    public int yInt;
    public int yFrac;
    public int force;
    public int angle;
    public long timestamp;
    public int codeType;
    public int codeIndex;
    public DotType dotType;

    @Override
    public String toString() {
        // Prints the section as sectionX/sectionY and each position as plain integers joined by a
        // dot; seq, angle, timestamp and code fields are left out.
        return "Dot{" + dotType + " section=" + sectionX + "/" + sectionY + " x=" + xInt + "." + xFrac
                + " y=" + yInt + "." + yFrac + " force=" + force + "}";
    }

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }
}
