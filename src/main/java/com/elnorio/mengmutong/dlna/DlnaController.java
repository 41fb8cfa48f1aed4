/*
 * Each public method looks up the AVTransport or RenderingControl service on the given device and
 * passes an action callback to execute. Replies come back later through those callbacks, which
 * post handler messages or log. Two chains run inside success handlers: setting the URI starts
 * playback and a volume query, and setting the volume starts a query that reads it back.
 * setMediaUri must be called before play, since play reads the stored uri and metadata.
 */
package com.elnorio.mengmutong.dlna;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Casts to a renderer through the dlna callbacks. The handler gets 112 (playing), 113 (failed) and
 * 116 (volume in obj); positions go out as the play-update broadcast.
 */
public class DlnaController {
    private static final String TAG = "DlnaController";
    /**
     * Looked up again on every call through findService; nothing is cached per device.
     */
    private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");
    private static final UDAServiceType RENDERING_CONTROL = new UDAServiceType("RenderingControl");
    private final AndroidUpnpService upnpService;
    private final Activity activity;
    private final Handler handler;
    /**
     * Default tag used by play(RemoteDevice) and stop; play(int, ...), queryVolume and setVolume
     * take their own value instead.
     */
    private final int extra;
    private String uri;
    private String metadata;

    public DlnaController(AndroidUpnpService upnpService, Activity activity, Handler handler, int extra) {
        this.upnpService = upnpService;
        this.activity = activity;
        this.handler = handler;
        this.extra = extra;
    }

    /**
     * Read when play builds its request, so a later call does not affect a request already sent.
     */
    public void setMediaUri(String uri, String metadata) {
        this.uri = uri;
        this.metadata = metadata;
    }

    private void execute(ActionCallback callback) {
        // The control point runs the action and calls success or failure later, away from the
        // caller's thread, so every reply here arrives asynchronously.
        upnpService.getControlPoint().execute(callback);
    }

    public void play(RemoteDevice device) {
        play(extra, device);
    }

    /**
     * Sets the URI on the renderer, then starts it and asks for its volume (116).
     */
    public void play(int extra, final RemoteDevice device) {
        execute(new SetUriCallback(device.findService(AV_TRANSPORT), uri, metadata, handler, extra) {
            @Override
            public void success(ActionInvocation invocation) {
                // Play and the volume query are only dispatched here, so super.success can run
                // before either one completes.
                resume(device);
                // Uses the parameter, which hides the field; play(device) with a field value of 5
                // sends 5 both to the URI callback and to the volume query.
                queryVolume(extra, device);
                super.success(invocation);
            }
        });
    }

    public void resume(RemoteDevice device) {
        execute(new Play(device.findService(AV_TRANSPORT)) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Only failure is reported here, as an empty 113; success sends nothing from this
                // callback.
                handler.sendEmptyMessage(113);
            }
        });
    }

    public void pause(RemoteDevice device) {
        execute(new PauseCallback(device.findService(AV_TRANSPORT)));
    }

    public void stop(RemoteDevice device) {
        execute(new StopCallback(device.findService(AV_TRANSPORT), handler, extra));
    }

    public void seek(String time, RemoteDevice device) {
        execute(new SeekCallback(activity, device.findService(AV_TRANSPORT), time, handler));
    }

    public void getMediaInfo(RemoteDevice device) {
        execute(new GetMediaInfo(device.findService(AV_TRANSPORT)) {
            @Override
            public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                // Only logs; the handler gets no message in either case.
                Log.i(TAG, "media: " + mediaInfo.getCurrentURI());
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "getMediaInfo: " + defaultMsg);
            }
        });
    }

    public void getPositionInfo(RemoteDevice device) {
        // Sends one request; repeated position updates need repeated calls.
        execute(new PositionInfoCallback(device.findService(AV_TRANSPORT), activity));
    }

    public void queryVolume(int extra, RemoteDevice device) {
        // The reply goes through VolumeCallback, which gets the activity, the handler and this
        // extra value.
        execute(new VolumeCallback(activity, handler, 0, device.findService(RENDERING_CONTROL), extra));
    }

    /**
     * Sets the level, then reads it back so the handler gets 116 with what the device took.
     */
    public void setVolume(int volume, final int extra, final RemoteDevice device) {
        // Looked up once and used by SetVolume; the read-back in success does its own lookup.
        final Service service = device.findService(RENDERING_CONTROL);
        execute(new SetVolume(service, volume) {
            @Override
            public void success(ActionInvocation invocation) {
                queryVolume(extra, device);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failure is only logged, so the handler gets no 116 for this attempt.
                Log.e(TAG, "setVolume: " + defaultMsg);
            }
        });
    }
}
