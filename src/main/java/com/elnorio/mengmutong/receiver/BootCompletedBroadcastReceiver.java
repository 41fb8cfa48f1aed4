/*
 * Starts CallListeningService whenever this receiver gets a broadcast; the intent's action is not
 * checked, so any broadcast routed here starts the service.
 */
package com.elnorio.mengmutong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnorio.mengmutong.service.CallListeningService;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
	private String mTag = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(mTag, "BootCompletedBroadcastReceiver onReceive()........");

		// 启动 CallListeningService
		context.startService(new Intent(context, CallListeningService.class));
	}
}
