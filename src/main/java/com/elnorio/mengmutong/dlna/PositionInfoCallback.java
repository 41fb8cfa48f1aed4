/*
 * Asks a renderer's AVTransport service for its current playback position and rebroadcasts the
 * answer as an intent with action com.elnorio.lubo.dlna.action.play.update. Any receiver
 * registered for that action can then update its playback display. Failure and success are only
 * logged.
 */
package com.elnorio.mengmutong.dlna;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class PositionInfoCallback extends GetPositionInfo {
    private Activity activity;

    public PositionInfoCallback(Service service, Activity activity) {
        super(service);
        this.activity = activity;
    }
    @Override
    public void received(ActionInvocation actionInvocation, PositionInfo positionInfo) {
        Log.e("seek_lubo_dmc","received");
        // Duration and relative time are passed through as the unparsed strings from PositionInfo,
        // under the extra keys TrackDuration and RelTime, which receivers must read by those exact
        // names.
        Bundle bundle = new Bundle();
        bundle.putString("TrackDuration", positionInfo.getTrackDuration());
        bundle.putString("RelTime", positionInfo.getRelTime());
        Intent intent = new Intent("com.elnorio.lubo.dlna.action.play.update");
        intent.putExtras(bundle);
        // The broadcast is sent through the Activity held since construction, so that Activity
        // stays referenced for as long as this callback object lives.
        activity.sendBroadcast(intent);
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {

        Log.e("seek_lubo_dmc","failure");
    }


    @Override
    public void success(ActionInvocation invocation) {
        Log.e("seek_lubo_dmc","success");
        super.success(invocation);
    }

}
