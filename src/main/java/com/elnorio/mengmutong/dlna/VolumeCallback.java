/*
 * Asks a renderer's RenderingControl service for its volume and posts the value to a Handler as
 * message 116. Failure is ignored.
 */
package com.elnorio.mengmutong.dlna;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

public class VolumeCallback extends GetVolume {
    private final int code=104;
    private Handler handler;
    private int id=0,extra;
    private Activity activity;

    public VolumeCallback(Activity activity, Handler handler, int id, Service service, int extra) {
        super(service);
        this.activity=activity;
        this.handler=handler;
        this.id=id;
        this.extra=extra;
    }

    /**
     * Cling calls this on its own thread, and posting through the Handler moves the value onto the
     * Handler's looper thread.
     */
    @Override
    public void received(ActionInvocation invocation, int i) {
        Log.e("getcurrentvolume",""+i);
        Message msg=new Message();
        msg.what=116;
        // The int is autoboxed, so the receiver must cast msg.obj to Integer. For example, a
        // reported volume of 35 arrives as Integer 35 with what set to 116.
        msg.obj=i;
        handler.sendMessage(msg);
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {

    }
}
