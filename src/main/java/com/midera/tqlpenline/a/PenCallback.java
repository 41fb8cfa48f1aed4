/*
 * Callbacks through which pen input hands out raw bytes, dots, text, commands and an enabled
 * state.
 */
package com.midera.tqlpenline.a;

import com.midera.tqlpenline.Dot;

/**
 * des:笔触摸回调
 */
public interface PenCallback {

    void sendByte(byte b);

    void sendDot(Dot dot);

    void sendText(String s);

    void setEnabled(boolean b);

    void sendCommand(byte b);

    void sendCommandText(String s);
}
