package com.midera.tqlpencomm;

public class BleException extends c {
    public BleException(String message) {
        super(message);
    }
}
