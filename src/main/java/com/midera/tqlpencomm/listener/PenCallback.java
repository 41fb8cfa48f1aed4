/*
 * Receives what the pen client reports: online and offline dots, offline transfer progress and
 * outcome, link events and errors, and each setting read from the pen or the result of changing
 * it.
 */
package com.midera.tqlpencomm.listener;

import com.midera.tqlpencomm.BleException;
import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;

public interface PenCallback {
    void onOnlineDot(Dot dot);

    void onOfflineDot(Dot dot);

    void onOfflineProgress(int progress);

    void onOfflineFinished(boolean finished);

    void onError(BleException exception);

    void onNotifyEnabled();

    void onDisconnected();

    void onConnectFailed();

    void onCommandEvent(int event);

    void onNameReceived(String name);

    void onNameStatus(boolean status);

    void onMacReceived(String mac);

    void onFirmwareReceived(String firmware);

    /**
     * Battery level and charging state arrive together in one call.
     */
    void onBatteryStatus(byte battery, boolean charging);

    void onTimeReceived(long time);

    void onTimeStatus(boolean status);

    void onAutoOffTimeReceived(byte minutes);

    void onAutoOffStatus(boolean status);

    void onFactoryResetStatus(boolean status);

    void onUsedMemory(byte percent);

    /**
     * Takes a Boolean object, as do onBeepReceived and onLedEnabled, so an implementation must
     * allow null before unboxing.
     */
    void onAutoOnMode(Boolean enabled);

    void onAutoOnStatus(boolean status);

    void onBeepReceived(Boolean enabled);

    void onBeepStatus(boolean status);

    void onOfflineCount(int count);

    void onOfflineUploadStatus(boolean status);

    void onOfflineContinueStatus(boolean status);

    void onOfflineStopStatus(boolean status);

    void onOfflineDeleteStatus(boolean status);

    void onOfflinePauseStatus(boolean status);

    void onSensitivityReceived(byte level);

    void onSensitivityStatus(boolean status);

    void onLedReceived(byte led);

    /**
     * Carries a whole PenStatus in one call, while the other methods each carry a single value.
     */
    void onPenStatus(PenStatus status);

    void onLedStatus(boolean status);

    void onDeviceInfo(int infoA, int infoB);

    void onMcuFirmwareReceived(String firmware);

    void onOidReceived(long oid);

    void onPenTypeReceived(String type);

    void onDotTypeReceived(byte dotType);

    void onDataTypeWritten(boolean status);

    void onLedEnabled(Boolean enabled);

    void onLedWritten(boolean status);

    void onChangeApplied(byte value);
}
