/*
 * Walks the user through a two-step guide and then a Bluetooth LE scan for pens, listing each
 * device found in a row that connects or disconnects it on tap. The "next" button moves from step
 * one to step two and starts a pull refresh, whose onRefresh calls startScan; a second tap
 * finishes the activity. startScan restarts the PenCommAgent scan and posts two delayed handler
 * messages: one ends the refresh animation, and the other stops the scan and shows the not-found
 * layout if no device was seen. A successful connect stores the address in shared preferences and
 * in PenConfig's static fields.
 */
package com.elnorio.mengmutong.pen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.midera.tqlpencomm.BleException;
import com.midera.tqlpencomm.LeScanner;
import com.midera.tqlpencomm.PenCommAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ConnectGuideActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static final String TAG = "ConnectGuideActivity";
    /**
     * A static field shared by every instance; EasyPermissions passes this code back to
     * onPermissionsGranted and onPermissionsDenied.
     */
    private static int requestCode = 1;
    private TextView titleView;
    private TextView nextButton;
    private RelativeLayout stepOneLayout;
    private RelativeLayout stepTwoLayout;
    private RelativeLayout notFoundLayout;
    private ListView deviceListView;
    private SmartRefreshLayout refreshLayout;
    private PenCommAgent penManager;
    private GuideDeviceAdapter deviceAdapter;
    private boolean scanning;
    /**
     * 0 while step one is shown and 1 after the first "next" tap; onClick reads it to pick what
     * the button does.
     */
    private int step = 0;
    // 1: scan period is over, 2: stop the refresh animation
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateEmptyState();

            } else if (msg.what == 2) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide);

        // Asked before the views exist. The answer arrives later through
        // onRequestPermissionsResult, and nothing below waits for it.
        requestPermissions();

        initViews();

        // finish() does not return, so on devices without BLE the rest of onCreate still runs
        // before the activity closes.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
        penManager = PenCommAgent.getInstance(getApplication());
        if (penManager != null) {
            Log.e(TAG, "select devices resume");

            penManager.checkEnvironment();
        }

        deviceAdapter = new GuideDeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);

    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("连接校务帮智能笔");

        nextButton = (TextView) findViewById(R.id.tv_right);
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);

        stepOneLayout = (RelativeLayout) findViewById(R.id.rl_guide_step_one);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.rl_guide_step_two);
        notFoundLayout = (RelativeLayout) findViewById(R.id.rl_not_found_device);
        notFoundLayout.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        deviceListView = (ListView) findViewById(R.id.lv_device);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_not_found_device:

                notFoundLayout.setVisibility(View.GONE);
                // Hides the hint and triggers the refresh control, which calls onRefresh and so
                // starts a fresh scan.
                refreshLayout.autoRefresh();
                break;

            case R.id.iv_back:

                finish();

                break;

            case R.id.tv_right:
                if (step == 0) {
                    stepTwoLayout.setVisibility(View.VISIBLE);
                    stepOneLayout.setVisibility(View.GONE);
                    nextButton.setText("完成");

                    nextButton.setVisibility(View.VISIBLE);

                    // autoRefresh plays the pull animation and calls onRefresh, which starts the
                    // guide's first scan.
                    refreshLayout.autoRefresh();
                    step = 1;
                } else if (step == 1) {
                    finish();
                }


                break;

            default:
                break;
        }

    }

    private void startScan(){
        try {
            // Going through the stop branch first means a repeat refresh re-registers the scan
            // callback after penManager.stopScan(). An exception from either call is only logged, and the
            // timers below are still posted.
            setScanning(false);
            setScanning(true);
        } catch (Exception e1) {

            Log.i(TAG, "scan----"+e1.toString());
        }

        notFoundLayout.setVisibility(View.GONE);

        // The hasMessages checks keep at most one pending timer of each kind, so repeat refreshes
        // do not stretch the period. A refresh at 0 ms and another at 1000 ms still see the scan
        // stop at 3000 ms, from the first message, so the second scan runs only 2000 ms.
        if (!handler.hasMessages(2)) {
            // After 500 ms, message 2 closes the refresh animation while the scan itself keeps
            // running until message 1.
            handler.sendEmptyMessageDelayed(2, 500);
        }

        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Runs when message 1 fires: it stops the scan, then shows the not-found layout only if the
     * adapter is still empty, and rows already found stay listed.
     */
    private void updateEmptyState() {
        setScanning(false);
        if (deviceAdapter != null && deviceAdapter.getCount() > 0) {

            notFoundLayout.setVisibility(View.GONE);

        } else {

            notFoundLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so a queued timer cannot fire
        // against the views of this destroyed activity.
        setScanning(false);
        handler.removeCallbacksAndMessages(null);
    }

    class GuideDeviceViewHolder {
        TextView name;
        TextView address;
        TextView connectButton;
    }

    private class GuideDeviceAdapter extends BaseAdapter {
        /**
         * Grows for the life of the activity: rescans add to it and nothing removes a device, so
         * earlier finds stay listed.
         */
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public GuideDeviceAdapter(Context context) {
            super();
            devices = new ArrayList();
            inflater = LayoutInflater.from(context);
        }

        public void addDevice(BluetoothDevice device) {
            // contains relies on BluetoothDevice.equals, which compares addresses, so a device
            // reported by many scan callbacks gets one row and only a real addition redraws the
            // list.
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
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
            GuideDeviceViewHolder viewHolder;

            // A recycled row reuses the holder stored in its tag, so the lookups run once per
            // inflated row; the item click listener reads the same tag to reach the row's button.
            if (view == null) {
                view = inflater.inflate(R.layout.mc_item_device, null);
                viewHolder = new GuideDeviceViewHolder();
                viewHolder.address = (TextView) view.findViewById(R.id.device_address);
                viewHolder.name = (TextView) view
                        .findViewById(R.id.device_name);
                viewHolder.connectButton = (TextView) view.findViewById(R.id.tv_connect_bt);
                view.setTag(viewHolder);
            } else {
                viewHolder = (GuideDeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(position);
            String senderName = device.getName();
            // Keeps the last four characters of the advertised name, or the whole name if it is
            // shorter: "Pen-ABCD1234" shows as "校务帮智能笔-1234" and "AB" as "校务帮智能笔-AB". A null name
            // falls through to the unknown_device string, and an empty name still shows the bare
            // prefix, because the prefixed string is not empty.
            String senderId = senderName != null && senderName.length() >= 4 ? senderName.substring(
                    senderName.length() - 4, senderName.length()) : senderName;
            senderName = senderName == null ? null : "校务帮智能笔-" + senderId;
            if (senderName != null && senderName.length() > 0) {
                viewHolder.name.setText(senderName);
            } else {
                viewHolder.name.setText(R.string.unknown_device);
            }

            viewHolder.address.setText("MAC:  " + device.getAddress());

            // The label depends on penManager.isDeviceConnected(address) at bind time. notifyDataSetInvalidated
            // after a tap forces it to be read again.
            if (penManager.isDeviceConnected(device.getAddress())) {
                viewHolder.connectButton.setText("已连接");
                viewHolder.connectButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                viewHolder.connectButton.setBackgroundResource(R.drawable.mc_shape_btn_bg_style_2);
            } else {
                viewHolder.connectButton.setText("连 接");
                viewHolder.connectButton.setTextColor(getResources().getColor(R.color.white_));
                viewHolder.connectButton.setBackgroundResource(R.drawable.mc_shape_btn_bg_style_1);
            }

            return view;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            BluetoothDevice device = deviceAdapter.getDevice(position);
            Log.i(TAG,"onListItemClick device " + device);
            if (device == null) return;
            try {
                // Nothing in this listener restarts the scan; a pull refresh or a tap on the
                // not-found layout starts a new one.
                penManager.stopScan();
                TextView connectButton = ((GuideDeviceViewHolder) v.getTag()).connectButton;

                String currentDeviceAddress = deviceAdapter.getDevice(position).getAddress();
                // The branch depends on the tapped row. When penManager.isDeviceConnected(...) holds for it, the
                // tap only sets manualDisconnect and calls c(...) on that row's address.
                if (penManager.isDeviceConnected(currentDeviceAddress)) {
                    PenConfig.manualDisconnect = true;
                    penManager.disconnectDevice(currentDeviceAddress);


                } else {
                    if (penManager.connect(currentDeviceAddress)) {
                        // On a successful connect the address is written under
                        // "last_connected_device_address" in the private "smart_pen" preferences;
                        // commit writes synchronously on the UI thread.
                        SharedPreferences sharedPreferences = getApplication().getSharedPreferences(
                                "smart_pen", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("last_connected_device_address",currentDeviceAddress);
                        editor.commit();

                        // The raw device name is stored, not the prefixed label shown in the row.
                        PenConfig.deviceName = device.getName();
                        PenConfig.deviceAddress = device.getAddress();


                    }
                }
                deviceAdapter.notifyDataSetInvalidated();
            } catch (Exception e) {
                // An exception from stopScan, connect, disconnect or the preferences write ends
                // the tap with only a log line.
                Log.i(TAG, "---scan finish---"+e.toString());
            }

        }
    };

    /**
     * Each start registers a new scan callback; onScan shows the list if it is hidden and hands
     * the device to the adapter, whose deduplication keeps one row per address. Stopping only
     * calls stopScan.
     */
    private void setScanning(boolean scanning){
        if (scanning) {
            Log.d(TAG, "start scanLeDevice");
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
            Log.d(TAG, "stop scanLeDevice");
            this.scanning = false;
            penManager.stopScan();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        Log.d(TAG, "onRefresh");
        startScan();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        Log.d(TAG, "onLoadmore");
        // There is no paging, so a load-more pull only has its animation closed after 200 ms.
        refreshLayout.finishLoadmore(200);
    }

    /**
     * Requested as one group: hasPermissions is false if any one is missing, and then the whole
     * set is asked for again with the rationale text.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void requestPermissions() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "本应用需要定位等必要权限才能正常工作",
                    requestCode, permissions);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the raw result lets EasyPermissions separate grants from denials and call
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted...");

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied...");
        // The dialog, which sends the user to the app's system settings, opens only when a denial
        // is permanent; a plain denial is just logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d(TAG, "onRationaleAccepted...");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d(TAG, "onRationaleDenied...");
    }
}
