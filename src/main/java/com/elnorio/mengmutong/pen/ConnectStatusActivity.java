/*
 * Shows which pen is connected and lists other pens found by a Bluetooth LE scan. Each onResume
 * fills the top layout from PenConfig when PenCommAgent reports that address as connected, then
 * starts a scan that a handler message stops after 3000 ms, after which either the list or the
 * no-other-pen layout is shown. Tapping the top layout or a list row opens
 * ConnectDeviceInfoActivity. Rows open it for a result, and a result with "isConnected" true
 * removes that row's device from the list. onPause stops the scan.
 */
package com.elnorio.mengmutong.pen;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.midera.tqlpencomm.BleException;
import com.midera.tqlpencomm.LeScanner;
import com.midera.tqlpencomm.PenCommAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class ConnectStatusActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectDeviceActivity";
    private TextView titleView;

    private RelativeLayout connectedInfoLayout;
    private TextView connectedNameView;
    private TextView connectedAddressView;

    private ListView deviceListView;

    private RelativeLayout noOtherPenLayout;
    private ImageView refreshButton;
    private PenCommAgent penManager;
    private StatusDeviceAdapter deviceAdapter;
    private boolean scanning;
    /**
     * Message 2 is the only one handled; it marks the end of a scan period.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                updateEmptyState();
            }
        }
    };
    private int requestCode = 1;
    /**
     * Address of the last tapped row, kept so onActivityResult knows which device to remove once
     * the detail screen returns.
     */
    private String selectedAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_connect_status);
        initViews();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        penManager = PenCommAgent.getInstance(getApplication());
        if (penManager != null) {
            Log.e(TAG, "select devices resume");

            penManager.checkEnvironment();
        }

        deviceAdapter = new StatusDeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("智能笔连接情况");
        deviceListView = (ListView) findViewById(R.id.lv_device);

        connectedInfoLayout = (RelativeLayout) findViewById(R.id.rl_connected_device_info);
        connectedInfoLayout.setOnClickListener(this);

        connectedNameView = (TextView) findViewById(R.id.device_name);
        connectedAddressView = (TextView) findViewById(R.id.device_address);
        noOtherPenLayout = (RelativeLayout) findViewById(R.id.rl_no_other_pen);

        refreshButton = (ImageView) findViewById(R.id.iv_refresh_pen);
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_connected_device_info:
                Intent intent = new Intent(this, ConnectDeviceInfoActivity.class);
                intent.putExtra("name", PenConfig.deviceName);
                // The detail screen uses this upper-cased form both for its MAC label and for
                // penSdk's connection checks.
                intent.putExtra("address", PenConfig.deviceAddress.toUpperCase());
                startActivity(intent);
                break;

            case R.id.iv_refresh_pen:

                startScan();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Re-read on every resume, including the return from the detail screen, so the top layout
        // follows a connect or disconnect made there. INVISIBLE keeps the layout's space on
        // screen.
        if (penManager.isDeviceConnected(PenConfig.deviceAddress)) {
            connectedInfoLayout.setVisibility(View.VISIBLE);
            connectedNameView.setText(PenConfig.deviceName);
            connectedAddressView.setText(PenConfig.deviceAddress);

        } else {
            connectedInfoLayout.setVisibility(View.INVISIBLE);
        }

        // Every resume starts a new scan period, and onPause stops the scan again.
        startScan();
    }

    private void startScan() {
        try {
            // Stopping first clears any earlier scan before a new callback is registered; an
            // exception from either call is logged, and the timer is still posted.
            setScanning(false);
            setScanning(true);
        } catch (Exception e1) {
            Log.i(TAG, "onResume scan----" + e1.toString());
        }
        noOtherPenLayout.setVisibility(View.GONE);
        // The refresh icon stays hidden for the scan period and comes back in updateEmptyState, so
        // it cannot start a second scan inside one period.
        refreshButton.setVisibility(View.GONE);
        // Stop scanning and show the result after a fixed period
        if (!handler.hasMessages(2)) {
            // A rescan within 3000 ms of an earlier one ends when the first message fires: after a
            // resume at 0 ms and another at 1000 ms, both stop at 3000 ms.
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    private void updateEmptyState() {
        // Devices from earlier scans count toward this check, since the adapter is never cleared.
        setScanning(false);
        if (deviceAdapter != null && deviceAdapter.getCount() > 0) {

            noOtherPenLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);

        } else {
            noOtherPenLayout.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);

        }
        refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan stops while the screen is hidden, but a pending message 2 can still fire later
        // and call stopScan again.
        setScanning(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setScanning(boolean scanning) {
        if (scanning) {

            // Each device found goes through the adapter's address-based deduplication and makes
            // the list visible, even before the period ends.
            penManager.startScan(new LeScanner.ScanCallback() {
                @Override
                public void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (deviceListView.getVisibility() == View.GONE) {
                        deviceListView.setVisibility(View.VISIBLE);
                    }
                    deviceAdapter.addDevice(device);

                    Log.e(TAG, "devices is " + device.getAddress());

                }

                @Override
                public void onScanFailed(BleException error) {
                    Log.e(TAG, error.getMessage());

                }
            });
            this.scanning = true;
        } else {

            this.scanning = false;
            penManager.stopScan();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            BluetoothDevice device = deviceAdapter.getDevice(position);
            Log.i(TAG, "onListItemClick device " + device);
            if (device == null) return;
            try {
                // The scan stops before the detail screen opens, and the onResume that follows the
                // return starts a new one.
                penManager.stopScan();

            } catch (Exception e) {
                Log.i(TAG, "---scan finish---" + e.toString());
            }
            selectedAddress = device.getAddress();
            Intent intent = new Intent(ConnectStatusActivity.this, ConnectDeviceInfoActivity.class);
            intent.putExtra("name", device.getName());
            intent.putExtra("address", device.getAddress());
            // Started for a result so that onActivityResult can learn whether the detail screen
            // connected this pen.
            startActivityForResult(intent, requestCode);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen writes "isConnected" only after a successful connect. Its default and
        // disconnect results use another key, so they read as false here and leave the list
        // unchanged. For example, tapping a row, connecting and going back removes that row, and
        // the onResume that follows shows the pen in the top layout.
        if (requestCode == this.requestCode) {
            if (data.getBooleanExtra("isConnected", false)) {
                deviceAdapter.removeDevice(selectedAddress);

            }

        }
    }

    class StatusDeviceViewHolder {
        TextView name;
        TextView address;
    }

    private class StatusDeviceAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public StatusDeviceAdapter(Context context) {
            super();
            devices = new ArrayList();
            inflater = LayoutInflater.from(context);
        }


        public void addDevice(BluetoothDevice device) {
            // Duplicates are dropped by BluetoothDevice.equals, which compares addresses.
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        /**
         * Matches ignoring case and removes only the first match. The break right after remove
         * keeps the iterator from advancing over a list it did not change itself, which would
         * throw ConcurrentModificationException. A null or unknown address removes nothing, but
         * the list is still notified.
         */
        public void removeDevice(String address) {
            Iterator it = devices.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) it.next();
                if (device.getAddress().equalsIgnoreCase(address)) {
                    devices.remove(device);
                    break;
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return this.devices.size();
        }

        @Override
        public Object getItem(int position) {
            return this.devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            StatusDeviceViewHolder viewHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.mc_item_device_info, null);
                viewHolder = new StatusDeviceViewHolder();
                viewHolder.address = (TextView) view.findViewById(R.id.device_address);
                viewHolder.name = (TextView) view
                        .findViewById(R.id.device_name);

                view.setTag(viewHolder);
            } else {
                viewHolder = (StatusDeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(position);
            String senderName = device.getName();
            // Same naming as the guide screen: the prefix plus the name's last four characters,
            // the whole name if it is shorter, and the unknown_device string for a null name.
            String senderId = senderName != null && senderName.length() >= 4 ? senderName.substring(
                    senderName.length() - 4, senderName.length()) : senderName;
            senderName = senderName == null ? null : "校务帮智能笔-" + senderId;
            if (senderName != null && senderName.length() > 0) {
                viewHolder.name.setText(senderName);
            } else {
                viewHolder.name.setText(R.string.unknown_device);
            }

            viewHolder.address.setText("MAC:  " + device.getAddress());

            return view;
        }
    }
}
