/*
 * Sends an AVTransport Seek to the target time string. On success it posts message 13 to the
 * supplied Handler so the Handler's owner can react on its own thread. Failures are only logged.
 */
package com.elnorio.mengmutong.dlna;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

public class SeekCallback extends Seek {
    private Activity activity;
    private Handler handler;
    private String tag="seekcallback";
    public SeekCallback(Activity activity, Service service, String time,Handler handler){
        super(service,time);
        this.activity=activity;
        this.handler=handler;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {
        Log.e(tag,"failed");
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        // The message carries no payload, so the receiving Handler must tell this event apart from
        // others by the code 13 alone.
        handler.sendEmptyMessage(13);
        Log.i(tag,"success");
    }
}
