/*
 * Receives encoded audio as a byte array with a length and a long info value.
 */
package com.elnorio.mengmutong.listener;

public interface CallEventListener {
    void onAudioEncoded(byte[] data, int len, long info);
}
