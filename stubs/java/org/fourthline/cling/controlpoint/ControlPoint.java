// Stand-in for Cling's ControlPoint: search() finds the stand-in renderer; execute() runs actions one after another
// on a background thread against the device and calls the callback's success/failure hooks.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.registry.Registry;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ControlPoint {
    private final Registry registry;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "upnp-action");
                thread.setDaemon(true);
                return thread;
            });

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public void search() {
        registry.addDevice(StandInRenderer.get());
    }

    public Future<?> execute(ActionCallback callback) {
        return executor.submit(callback);
    }
}
