/*
 * Base screen for casting media to DLNA renderers on the local network through the Cling UPnP
 * service. onCreate binds the service; once connected, it registers a registry listener, builds a
 * DlnaController that reports back through messageHandler, and starts a device search. Discovered
 * devices are deduplicated on the main thread into deviceList and handed to onDeviceListChanged.
 * startPlayback sets the media URI, plays, and starts a background loop that queries position once
 * a second while playing is true. Position broadcasts are turned into seconds by
 * PlayUpdateReceiver and handed to onPositionChanged; subclasses implement the abstract callbacks
 * to update their UI.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.elnorio.mengmutong.dlna.DlnaController;
import com.elnorio.mengmutong.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

/**
 * DLNA 投屏播放页面基类.
 *
 */
public abstract class AbstractPlayerActivity extends BaseActivity {

    /**
     * Set when the service connects and cleared when it disconnects; searchDevices and onDestroy
     * check it for null.
     */
    private AndroidUpnpService upnpService;
    /**
     * Renderer chosen in startPlayback; stop, pause, seek and volume calls do nothing while it is
     * null.
     */
    private RemoteDevice currentDevice;
    /**
     * Created only in onServiceConnected; startPlayback uses it without a null check, so playback
     * has to start after the service has connected.
     */
    private DlnaController dlnaController;
    /**
     * Registry callbacks post their changes to messageHandler, so the list is modified on the main
     * thread.
     */
    private List<RemoteDevice> deviceList = new ArrayList<RemoteDevice>();
    /**
     * Last volume reported through what 116, then changed in steps of 5 within 0 to 100.
     */
    private int currentVolume;
    private PlayUpdateReceiver playUpdateReceiver;
    /**
     * volatile because the polling thread reads it while the main thread clears it in stopPlayback
     * and onDestroy.
     */
    public volatile boolean playing = false;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 112:
                    onPlaybackStarted();
                    break;
                case 113:
                    onPlaybackStopped();
                    break;
                case 116:
                    currentVolume = ((Integer) msg.obj).intValue();
                    onVolumeChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding is asynchronous; the UPnP service and the controller exist only after
        // onServiceConnected.
        bindService(new Intent(this, AndroidUpnpServiceImpl.class), serviceConnection, BIND_AUTO_CREATE);

        playUpdateReceiver = new PlayUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // Must match the action that PlayUpdateReceiver checks.
        filter.addAction("com.elnorio.lubo.dlna.action.play.update");
        registerReceiver(playUpdateReceiver, filter);
    }

    public abstract void onPositionChanged(int currentTime, int totalTime);

    /**
     * Search for devices in the local network.
     */
    public void searchDevices() {
        // Does nothing before the service connects; clearing first lets the list rebuild from the
        // registry callbacks that the search triggers.
        if (upnpService != null && deviceList != null) {
            deviceList.clear();
            upnpService.getControlPoint().search();
        }
    }

    /**
     * Callback invoked when device name changed.
     *
     * @param deviceName Device name.
     */
    public abstract void onDeviceNameChanged(String deviceName);

    public abstract void onDeviceListChanged(List<RemoteDevice> deviceList);

    public void startPlayback(String url, RemoteDevice remoteDevice) {
        currentDevice = remoteDevice;
        // Tells the subclass the renderer's friendly name before playback begins.
        String deviceName = currentDevice.getDetails().getFriendlyName();
        onDeviceNameChanged(deviceName);


        // 设置视频链接
        dlnaController.setMediaUri(url, "NOT_IMPLEMENTED");
        // 获取资源信息
        dlnaController.getMediaInfo(currentDevice);
        // 开始播放
        dlnaController.play(1, currentDevice);

        pollPosition();

    }

    public abstract void onPlaybackStarted();

    public void stopPlayback() {
        if (dlnaController != null && currentDevice != null) {
            // Clearing the flag ends the polling loop after its current one-second sleep.
            playing = false;
            dlnaController.stop(currentDevice);
        }
    }

    public abstract void onPlaybackStopped();

    public void setPaused(boolean paused) {
        if (dlnaController != null && currentDevice != null) {
            if (paused) {
                dlnaController.pause(currentDevice);
            } else {
                dlnaController.resume(currentDevice);
            }
        }
    }

    public void setPlayMode(int seconds) {
        // Turns seconds into a duration string through StringUtils and seeks the current device;
        // an empty string skips the seek.
        String progress = StringUtils.formatDuration(seconds);
        if (!TextUtils.isEmpty(progress) && currentDevice != null) {
            dlnaController.seek(progress, currentDevice);
        }
    }

    public void onVolumeAdjust(boolean increase) {
        if (currentDevice != null) {
            if (increase) {
                // Example: at 98 an increase gives 103, clamped to 100; at 3 a decrease gives -2,
                // clamped to 0. The value is sent even when it is already at the bound.
                currentVolume += 5;
                if (currentVolume > 100) {
                    currentVolume = 100;
                }
            } else {
                currentVolume -= 5;
                if (currentVolume < 0) {
                    currentVolume = 0;
                }
            }
            dlnaController.setVolume(currentVolume, 1, currentDevice);
        }
    }

    public abstract void onVolumeChanged();

    private void addDevice(RemoteDevice remoteDevice) {
        // Rejects a device that is already in the list by equality, by UDN identifier or by
        // friendly name, so two renderers sharing a name appear once; only an actual addition
        // notifies the subclass.
        if (!deviceList.contains(remoteDevice)) {
            String newUnique = remoteDevice.getIdentity().getUdn().getIdentifierString();
            for (RemoteDevice remote : deviceList) {
                String oldUnique = remote.getIdentity().getUdn().getIdentifierString();
                if (newUnique.equals(oldUnique)) {
                    return;
                }
            }

            String newName = remoteDevice.getDetails().getFriendlyName();
            for (RemoteDevice remote : deviceList) {
                String oldName = remote.getDetails().getFriendlyName();
                if (newName.equals(oldName)) {
                    return;
                }
            }

            deviceList.add(remoteDevice);
            onDeviceListChanged(deviceList);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The listener is registered before the search so that search results reach addDevice.
            upnpService = (AndroidUpnpService) iBinder;
            upnpService.getRegistry().addListener(registryListener);
            dlnaController = new DlnaController(upnpService, AbstractPlayerActivity.this, messageHandler, 1);
            searchDevices();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            upnpService = null;
        }
    };

    private RegistryListener registryListener = new RegistryListener() {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice remoteDevice) {

        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice remoteDevice, Exception e) {

        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice remoteDevice) {
            // Cling calls the listener off the main thread; posting keeps list changes on the main
            // thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(remoteDevice);
                }
            });
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, final RemoteDevice remoteDevice) {
            // Updates go through addDevice too, so a device first seen as an update is added and a
            // known one is ignored.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(remoteDevice);
                }
            });
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice remoteDevice) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal notifies the subclass only when the exact device object was in the
                    // list.
                    if (deviceList.contains(remoteDevice)) {
                        deviceList.remove(remoteDevice);
                        onDeviceListChanged(deviceList);
                    }
                }
            });
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice localDevice) {

        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice localDevice) {

        }

        @Override
        public void beforeShutdown(Registry registry) {

        }

        @Override
        public void afterShutdown() {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the polling thread; the registry listener is removed only if the
        // service reference is still set.
        playing = false;
        this.unbindService(serviceConnection);
        this.unregisterReceiver(playUpdateReceiver);
        if (upnpService != null && registryListener != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
    }

    class PlayUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent broadcast) {
            // Converts the TrackDuration and RelTime strings to seconds through StringUtils and
            // reports them as current first, total second.
            String action = broadcast.getAction();
            if (action != null && action.equals("com.elnorio.lubo.dlna.action.play.update")) {
                Bundle extras = broadcast.getExtras();
                if (extras != null) {
                    String trackDuration = extras.getString("TrackDuration");
                    String relTime = extras.getString("RelTime");

                    int totalSec = StringUtils.parseDurationSeconds(trackDuration);

                    int currentSec = StringUtils.parseDurationSeconds(relTime);

                    onPositionChanged(currentSec, totalSec);

                }
            }
        }
    }

    // 每秒轮询一次播放进度，直到 playing 置为 false
    private void pollPosition() {
        // Set before the thread starts so that the loop's first check passes.
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    // Reads currentDevice on every pass, so the loop follows a device change made
                    // by a later startPlayback.
                    dlnaController.getPositionInfo(currentDevice);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
