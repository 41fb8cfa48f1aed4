/*
 * Mutable holder for a pen's firmware string and LED state byte.
 */
package com.midera.tqlpenline;

public class PenStatus {
    public String firmware;
    public byte ledState;
}
