/*
 * Turns the system's close-system-dialogs broadcast into a home-key callback. The constructor
 * keeps the context and builds a filter for ACTION_CLOSE_SYSTEM_DIALOGS. setOnHomeKeyListener
 * stores the listener and creates the receiver, so it must be called first; before that, register
 * and unregister do nothing. The receiver reads the "reason" extra, and only the "homekey" reason
 * reaches the listener.
 */
package com.elnorio.mengmutong.nicevideoplayer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomeKeyListener listener;
    private HomeKeyReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomeKeyListener(OnHomeKeyListener listener) {
        this.listener = listener;
        // register and unregister both act on this receiver instance, so it must be the one that
        // was registered when unregister runs.
        this.receiver = new HomeKeyReceiver();
    }

    public void register() {
        if (receiver != null){
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(){
        if (receiver != null){
            // Must follow a matching register; Android throws IllegalArgumentException when
            // unregistering a receiver that is not registered.
            context.unregisterReceiver(receiver);
        }
    }

    public static interface OnHomeKeyListener{
        public void onHomeKeyPressed();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);

                // Broadcasts without a reason, or arriving with no listener set, are dropped; any
                // reason other than the home key notifies nobody.
                if (reason != null) {
                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(recentAppsReason)) {
                        }
                    }
                }
            }
        }
    }
}
