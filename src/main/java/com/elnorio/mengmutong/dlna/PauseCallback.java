/*
 * Sends a UPnP AVTransport Pause action to the given service through Cling and only logs the
 * result. The caller receives no signal of success or failure.
 */
package com.elnorio.mengmutong.dlna;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

public class PauseCallback extends Pause {
    public PauseCallback(Service service){
        super(service);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
        Log.e("pause failed","pause failed");
    }


    @Override
    public void success(ActionInvocation invocation) {
        // Cling's own success handling runs first, then the log line.
        super.success(invocation);
        Log.e("pause success","pause success");
    }

}
