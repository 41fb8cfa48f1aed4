/*
 * Sets a media URI on a renderer's AVTransport service and reports the outcome to a Handler: 113
 * on failure and 112 on success.
 */
package com.elnorio.mengmutong.dlna;

import android.os.Handler;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

public class SetUriCallback extends SetAVTransportURI {
    private final int code=105;
    private Handler handler;

    /**
     * Cling's SetAVTransportURI takes service, URI and metadata, so responsestring is sent to the
     * renderer as the URI's metadata.
     */
    public SetUriCallback(Service service, String uri, String responsestring, Handler handler, int cast_name) {
        super(service, uri, responsestring);
        this.handler=handler;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        handler.sendEmptyMessage(113);
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        try {
            // The 2000 ms sleep blocks the calling thread before 112 is posted, so the Handler
            // hears of success two seconds after the renderer accepts the URI. If the sleep is
            // interrupted, the catch runs and 112 is never sent.
            Thread.sleep(2000);
            handler.sendEmptyMessage(112);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
