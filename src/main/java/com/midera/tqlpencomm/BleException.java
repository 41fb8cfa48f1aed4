/*
 * Checked exception carrying only a message, used here for connect, write and scan errors.
 */
package com.midera.tqlpencomm;

public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
