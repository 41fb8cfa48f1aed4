/*
 * A mutable holder for the pen's reported settings and state; the three Boolean fields are
 * objects, so they stay null until set, unlike the primitives, which start at 0.
 */
package com.midera.tqlpencomm;

public class PenStatus {
    public String name;
    public String mac;
    public String firmware;
    public String mcuFirmware;
    public String customerId;
    public String penType;
    public byte battery;
    public byte usedMemory;
    public byte autoOffTime;
    public byte sensitivity;
    public byte led;
    public byte dotType;
    public byte dataType;
    public long time;
    public Boolean autoOnMode;
    public Boolean beep;
    public Boolean ledEnabled;
    public int infoA;
    public int infoB;
}
