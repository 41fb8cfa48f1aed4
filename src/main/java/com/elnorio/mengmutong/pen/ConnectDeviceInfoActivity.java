/*
 * Shows one pen's name and address, passed in as the "name" and "address" extras, and lets the
 * user connect to it or disconnect from it through the penSdk object it gets from BaseBLEActivity.
 * onCreate binds the views, registers a receiver for "ACTION_PEN_STATUS_CHANGE" and sets a default
 * activity result, and onDestroy unregisters that receiver. While the pen is connected, onResume
 * and a successful connect start a background status request, and the receiver then fills the
 * battery and memory rows from PenConfig. Connect and disconnect taps update the label and the
 * rows at once and replace the result that a caller using startActivityForResult receives.
 */
package com.elnorio.mengmutong.pen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.midera.tqlpencomm.Dot;

public class ConnectDeviceInfoActivity extends BaseBLEActivity implements View.OnClickListener {

    private PenStatusReceiver statusReceiver;

    private TextView titleView;
    private ImageView rightImageView;
    private TextView nameView;
    private TextView macView;
    private TextView batteryView;
    private TextView memoryView;
    private TextView connectButton;

    private String deviceName;
    private String deviceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_connect_device_info);

        // If an extra is missing the value is null, and the labels below then show the text
        // "null".
        deviceName = getIntent().getStringExtra("name");
        deviceAddress = getIntent().getStringExtra("address");

        // bindUsbService looks up every view and attaches the click listeners; it has to run
        // before the setText calls below, which would otherwise hit null fields.
        bindUsbService();

        nameView.setText("名称：" + deviceName);
        macView.setText("MAC：" + deviceAddress);

        // Registered here and unregistered in onDestroy, so the rows can only update between those
        // two calls.
        statusReceiver = new PenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PEN_STATUS_CHANGE");
        registerReceiver(statusReceiver, intentFilter);

        // Default result until a connection is made from this screen
        Intent intent = new Intent();
        // ConnectStatusActivity reads only the "isConnected" key, so this result reaches it as
        // false through that read's default value.
        intent.putExtra("isConnect", false);
        setResult(RESULT_OK, intent);
    }

    private void bindUsbService() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("笔的详情");

        rightImageView = (ImageView) findViewById(R.id.iv_right);
        rightImageView.setImageResource(R.drawable.ic_mc_confirt);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.tv_name);
        macView = (TextView) findViewById(R.id.tv_mac);
        batteryView = (TextView) findViewById(R.id.tv_battery);
        memoryView = (TextView) findViewById(R.id.tv_memory);

        connectButton = (TextView) findViewById(R.id.tv_connect_bt);
        connectButton.setOnClickListener(this);
    }

    @Override
    public void onMessageReceived(String messageType) {

    }

    @Override
    public void onGattStateChanged(boolean isAuthenticated) {
        // Only the false case is handled: it resets the label and hides both rows, while true
        // leaves the screen untouched.
        if (!isAuthenticated) {
            connectButton.setText("连 接");
            batteryView.setVisibility(View.GONE);
            memoryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPenConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onDotReceived(Dot dot) {
        Log.e("sss", "DeviceInfo setOnlineDataReceive: " + dot.toString());
    }

    @Override
    public void onDotLifted(Dot Dot) {

    }

    @Override
    public void onBatteryChanged(int batteryLevel) {

    }

    /**
     * Each call starts a new thread running penSdk.requestPenStatus(). Nothing keeps, joins or stops it, and any
     * exception is only printed. Both onResume and a successful connect tap start one.
     */
    private void startBackgroundTask() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    penSdk.requestPenStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the label and rows follow the pen's state even if it changed
        // while another screen was in front; the status request lets the receiver fill the rows
        // shown here.
        if (penSdk.isDeviceConnected(deviceAddress)) {
            startBackgroundTask();
            connectButton.setText("断开连接");
            batteryView.setVisibility(View.VISIBLE);
            memoryView.setVisibility(View.VISIBLE);

        } else {
            connectButton.setText("连 接");
            batteryView.setVisibility(View.GONE);
            memoryView.setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_connect_bt:
                // The same button toggles, and its action is picked from penSdk's live connection
                // state for this address, not from the label text.
                if (penSdk.isDeviceConnected(deviceAddress)) {
                    // The flag is set before penSdk.disconnectDevice(...) is called, and nothing in this file
                    // clears it again.
                    PenConfig.manualDisconnect = true;
                    penSdk.disconnectDevice(deviceAddress);
                    connectButton.setText("连接");
                    batteryView.setVisibility(View.GONE);
                    memoryView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("isConnect", false);
                    setResult(RESULT_OK, intent);

                } else {
                    // When penSdk.connect(...) returns false nothing changes: the label, the rows and
                    // the activity result stay as they were.
                    if (penSdk.connect(deviceAddress)) {
                        // PenConfig keeps the connected pen's name and address in static fields,
                        // which ConnectStatusActivity shows when it resumes.
                        PenConfig.deviceName = deviceName;
                        PenConfig.deviceAddress = deviceAddress;
                        startBackgroundTask();
                        connectButton.setText("断开连接");
                        Intent intent = new Intent();
                        // ConnectStatusActivity checks this key to drop the pen from its scan
                        // list.
                        intent.putExtra("isConnected", true);
                        setResult(RESULT_OK, intent);
                    }

                }
                break;

            case R.id.iv_back:
                finish();
                break;

            // The confirm icon and the back arrow both just finish, returning whatever result was
            // set last.
            case R.id.iv_right:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(statusReceiver);
        statusReceiver = null;
    }

    /**
     * An inner, non-static class, so it reads penSdk and deviceAddress from the live activity
     * instance.
     */
    class PenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_PEN_STATUS_CHANGE".equals(action)) {
                // Only shows and fills the rows; onResume, the disconnect tap and a lost connection
                // hide them. The values come from the static PenConfig fields, not the extras.
                if (penSdk.isDeviceConnected(deviceAddress)) {
                    batteryView.setVisibility(View.VISIBLE);
                    memoryView.setVisibility(View.VISIBLE);
                    batteryView.setText("电量：" + PenConfig.batteryLevel + "%");
                    memoryView.setText("已用内存：" + PenConfig.memoryUsed + "%");
                }
            }
        }
    }
}
