/*
 * Base activity that finds UPnP devices on the network through the Cling library. onCreate binds
 * AndroidUpnpServiceImpl; once it connects, the activity adds its registry listener and starts a
 * search. The listener then adds remote devices to discoveredDevices when they appear or update,
 * and removes them when they disappear. onDestroy removes the listener and unbinds the service.
 */
package com.elnorio.mengmutong.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.elnorio.mengmutong.MengMuApp;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

public class VideoBaseActivity extends FragmentActivity {

    /**
     * Null until the service connects and again after it disconnects; searchDevices and onDestroy
     * check for null before using it.
     */
    private AndroidUpnpService upnpService;
    /**
     * Filled by registry callbacks; the methods that change it are synchronized on the listener so
     * concurrent events do not interleave their updates.
     */
    private List<RemoteDevice> discoveredDevices = new ArrayList<>();

    private ServiceConnection upnpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            // The listener is added before the search starts, so devices that answer the search
            // reach it.
            upnpService.getRegistry().addListener(registryListener);
            searchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }
    };

    private RegistryListener registryListener = new RegistryListener() {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {

        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {

        }

        @Override
        public synchronized void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            // The contains check keeps a device from being listed twice when both added and
            // updated events arrive for it.
            if (!discoveredDevices.contains(device)) {
                discoveredDevices.add(device);
                Log.e("yyy", "remoteDeviceAdded: name=" + device.getDetails().getFriendlyName());
            }
        }

        @Override
        public synchronized void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            // An update for a device not yet listed adds it, so devices whose added event was
            // missed still appear.
            if (!discoveredDevices.contains(device)) {
                discoveredDevices.add(device);
                Log.e("yyy", "remoteDeviceUpdated: name=" + device.getDetails().getFriendlyName());
            }
        }

        @Override
        public synchronized void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Drops the device from the list once the registry reports it gone; unknown devices
            // are ignored.
            if (discoveredDevices.contains(device)) {
                discoveredDevices.remove(device);

            }
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {

        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {

        }

        @Override
        public void beforeShutdown(Registry registry) {

        }

        @Override
        public void afterShutdown() {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MengMuApp.getInstance().registerActivity(this);
        bindService(
                new Intent(this, AndroidUpnpServiceImpl.class),
                upnpConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    private void searchDevices() {
        if (upnpService != null) {
            // Sends a search over the network; replies arrive through the registry listener, not
            // through this call.
            upnpService.getControlPoint().search();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed only while the service is still connected; the unbind below runs
        // either way.
        if (upnpService != null && registryListener != null)
            upnpService.getRegistry().removeListener(registryListener);
        unbindService(upnpConnection);
    }

}
