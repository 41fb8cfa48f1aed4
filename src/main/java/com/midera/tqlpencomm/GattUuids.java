package com.midera.tqlpencomm;

import java.util.UUID;

/**
 * Notify characteristics of the pen. Their values are blank in this SDK (see the blank UUID
 * strings in PenCommAgent), so none is set here.
 */
public class GattUuids {
    public static final UUID ONLINE_DATA = null;
    public static final UUID COMMAND_NOTIFY = null;
    public static final UUID OFFLINE_DATA = null;
}
