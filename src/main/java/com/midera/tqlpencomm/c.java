package com.midera.tqlpencomm;

/**
 * BLE error of the pen SDK; a() gives its message.
 */
public class c extends Exception {
    public c(String message) {
        super(message);
    }

    public String a() {
        return getMessage();
    }
}
