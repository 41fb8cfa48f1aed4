/*
 * Turns headset plug broadcasts into empty messages on mHandler: code 7001 when the "state" extra
 * is 0 and code 7000 when it is 1.
 */
package com.elnorio.mengmutong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	private Handler mHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("HeadsetPlugReceiver", "Headset onReceive begin");
		// Intents without a "state" extra, and state values other than 0 or 1, send no message and
		// only produce the two log lines.
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) { // 拔出耳机
				Log.e("HeadsetPlugReceiver", "Headset MSG_HEADSET_PLUG_OUT");
				mHandler.sendEmptyMessage(7001);
			} else if (intent.getIntExtra("state", 0) == 1) { // 插入耳机
				Log.e("HeadsetPlugReceiver", "Headset MSG_HEADSET_PLUG_IN");
				mHandler.sendEmptyMessage(7000);
			}
		}
		Log.e("HeadsetPlugReceiver", "Headset onReceive end");
	}

}
