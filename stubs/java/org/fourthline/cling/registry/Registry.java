// Stand-in for Cling's Registry: the known remote devices and the listeners told of them (on the main thread).
package org.fourthline.cling.registry;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> remoteDevices = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(final RemoteDevice device) {
        // Adds and notifies later on the main thread, whereas Cling's registry tells listeners on
        // its own background threads.
        handler.post(() -> {
            boolean known = remoteDevices.contains(device);
            if (!known) {
                remoteDevices.add(device);
            }
            for (RegistryListener listener : listeners) {
                if (known) {
                    listener.remoteDeviceUpdated(this, device);
                } else {
                    listener.remoteDeviceAdded(this, device);
                }
            }
        });
    }

    public void shutdown() {
        for (RegistryListener listener : listeners) {
            listener.beforeShutdown(this);
        }
        remoteDevices.clear();
        for (RegistryListener listener : listeners) {
            listener.afterShutdown();
        }
        listeners.clear();
    }
}
