// Stand-in for the DLNA media renderer on the network: the one device a search finds. It keeps what the AVTransport and
// RenderingControl actions set (URI, transport state, position, volume) and answers GetMediaInfo/GetPositionInfo/GetVolume from it.
// It has no media of its own, so the track duration is reported as unknown (00:00:00).
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;

import java.util.Locale;
import java.util.UUID;

public class StandInRenderer extends RemoteDevice {
    public static final String NAME = "MengMu stand-in renderer";
    private static StandInRenderer instance;
    private String uri;
    private String state = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long startedAt;
    private int volume = 50;

    private StandInRenderer() {
        // The UDN comes from the fixed name, so each search yields an equal device and the
        // registry reports it as updated, not added.
        super(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(NAME.getBytes()).toString())), new DeviceDetails(NAME),
                new UDAServiceType("AVTransport"), new UDAServiceType("RenderingControl"));
    }

    public static synchronized StandInRenderer get() {
        if (instance == null) {
            instance = new StandInRenderer();
        }
        return instance;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized String getTransportState() {
        return state;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** Carries out the action; returns null on success, else the error text. */
    synchronized String invoke(ActionInvocation invocation) {
        switch (invocation.getActionName()) {
            case "SetAVTransportURI":
                uri = (String) invocation.getInput("CurrentURI");
                state = "STOPPED";
                positionMs = 0;
                return null;
            case "Play":
                if (uri == null) return "Transition not available";
                if (!"PLAYING".equals(state)) {
                    startedAt = System.currentTimeMillis();
                    state = "PLAYING";
                }
                return null;
            case "Pause":
                if (!"PLAYING".equals(state)) return "Transition not available";
                positionMs = position();
                state = "PAUSED_PLAYBACK";
                return null;
            case "Stop":
                if (uri != null) state = "STOPPED";
                positionMs = 0;
                return null;
            case "Seek":
                long target = parseTime((String) invocation.getInput("Target"));
                if (uri == null || target < 0) return "Illegal seek target";
                positionMs = target;
                startedAt = System.currentTimeMillis();
                return null;
            case "GetMediaInfo":
                invocation.setOutput("CurrentURI", uri);
                return null;
            case "GetPositionInfo":
                invocation.setOutput("TrackDuration", "00:00:00");
                invocation.setOutput("RelTime", formatTime(position()));
                return null;
            case "GetVolume":
                invocation.setOutput("CurrentVolume", volume);
                return null;
            case "SetVolume":
                long desired = ((Number) invocation.getInput("DesiredVolume")).longValue();
                if (desired < 0 || desired > 100) return "Argument Value Out of Range";
                volume = (int) desired;
                return null;
            default:
                return "Invalid Action";
        }
    }

    private long position() {
        // With no media behind it, the position is the stored offset plus the clock time since
        // Play or Seek, so it keeps growing while PLAYING where a real renderer stops at the
        // track's end.
        return "PLAYING".equals(state) ? positionMs + System.currentTimeMillis() - startedAt : positionMs;
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long parseTime(String time) {
        String[] parts = time == null ? new String[0] : time.split(":");
        if (parts.length != 3) return -1;
        try {
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000
                    + (long) (Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
