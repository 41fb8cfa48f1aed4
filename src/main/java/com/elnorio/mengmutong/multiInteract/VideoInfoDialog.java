/*
 * Shows a call's network and video statistics in a dialog: the constructor inflates a layout with
 * seven text rows and binds them to fields, and showStats writes one labeled value to each row.
 * showStats takes the same arguments, in the same order, as CallListener.onStats.
 */
package com.elnorio.mengmutong.multiInteract;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class VideoInfoDialog extends Dialog {

    private TextView lostRateView;
    private TextView totalPacketView;
    private TextView lostPacketView;

    private TextView jitterView;
    private TextView p2pDelayView;
    private TextView frameRateView;
    private TextView channelView;

    public VideoInfoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_video_info);
        // The views are looked up only after setContentView, because before it the dialog has no
        // layout to search.
        this.lostRateView = (TextView) findViewById(R.id.info_item1);
        this.totalPacketView = (TextView) findViewById(R.id.info_item2);
        this.lostPacketView = (TextView) findViewById(R.id.info_item3);

        this.jitterView = (TextView) findViewById(R.id.info_item4);
        this.p2pDelayView = (TextView) findViewById(R.id.info_item5);
        this.frameRateView = (TextView) findViewById(R.id.info_item6);
        this.channelView = (TextView) findViewById(R.id.info_item7);
    }

    public void showStats(float lostRate, long totalPackageCount, long lostPackageCount, long jitterDelayMs, long p2pDelayMs, int frameRate, int channelId) {
        // Each label is padded to 20 characters so that in a monospaced font the values start in
        // the same column.
        lostRateView.setText("lostRate:           " + lostRate);
        totalPacketView.setText("totalPackageCount:  " + totalPackageCount);
        lostPacketView.setText("lostPackageCount:   " + lostPackageCount);

        jitterView.setText("jitterDelayMs:      " + jitterDelayMs);
        p2pDelayView.setText("p2pDelayMs:         " + p2pDelayMs);
        frameRateView.setText("frameRate:          " + frameRate);
        channelView.setText("channelId:          " + channelId);
    }
}
