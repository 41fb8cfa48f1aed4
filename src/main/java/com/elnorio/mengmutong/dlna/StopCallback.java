/*
 * Sends an AVTransport Stop action to the given service. Success defers to Cling's Stop handling,
 * and failure produces no log and no message. The handler and extra value are stored when the
 * object is constructed.
 */
package com.elnorio.mengmutong.dlna;

import android.os.Handler;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

public class StopCallback extends Stop {
    private final int code= 103;
    private Handler handler;
    private int extra;
    private Boolean stopped=false;

    public StopCallback(Service service, Handler handler, int extra) {
        super(service);
        this.handler=handler;
        this.extra=extra;
    }

    /**
     * Failure is swallowed entirely, so callers get no indication that the Stop action was
     * rejected or lost.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }
    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
}
