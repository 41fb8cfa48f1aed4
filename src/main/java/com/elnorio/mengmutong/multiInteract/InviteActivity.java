package com.elnorio.mengmutong.multiInteract;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.listener.DataCallbackListener;
import com.elnorio.mengmutong.util.SipXmlUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Incoming-call screen for an invite: shows the caller from callPeerOutReqXml and rings through
 * AlarmPlayer. It answers the caller over SIP with a refused or timeout ack, or hands the invite
 * to MultiMeetingActivity on accept.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener, DataCallbackListener {
    private String localIp = "";
    private String sipAccount = "";
    private SipControl sipClient = null;
    private TextView callerText;
    private ImageView acceptButton;
    private ImageView endButton;
    private PowerManager powerManager;
    private String callPeerOutReqXml = "";
    private String callerSip = "";
    private TextView tipsText;
    /**
     * Sent as resultCode in the ack; sendCallResult maps 106 to "Refused" and 107 to "Timeout",
     * and any other code to "unknow".
     */
    private int refusedCode = 106;
    private int timeoutCode = 107;


    @Override
    protected void onDestroy() {
        // Drops the pending 30 s timeout so no timeout ack is sent once the activity is gone.
        if (messageHandler.hasMessages(183)) {
            messageHandler.removeMessages(183);
        }
        // Clears the static callback so native SIP messages stop reaching this destroyed activity.
        PlayerNative.sipMsgCB_InviteActivity = null;
        // Every exit path must stop the ringing, including destruction by the system.
        stopScreenProjection();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before setContentView so the invite can appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.act_calling);
        setupWindowFlags();
        // From here on, onMessage can receive the caller's hangup.
        PlayerNative.sipMsgCB_InviteActivity = this;
        callerText = (TextView) findViewById(R.id.tv_caller);
        tipsText = (TextView) findViewById(R.id.tv_calltips);
        acceptButton = (ImageView) findViewById(R.id.acceptCall);
        endButton = (ImageView) findViewById(R.id.endCall);

        acceptButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        callPeerOutReqXml = getIntent().getStringExtra("callPeerOutReqXml");
        sipAccount = getIntent().getStringExtra("sipAccount");
        getIntent().getLongExtra("callinTime", System.currentTimeMillis());

        sipClient = SipControl.getInstance();
        localIp = getLocalIp();


        //处理显示呼叫名称
        callerSip = SipXmlUtils.parseAttribute(callPeerOutReqXml, "info", "callerpc_sip");
        String callerPcName = SipXmlUtils.parseAttribute(callPeerOutReqXml, "info", "callerpc_name");
        String type = SipXmlUtils.parseAttribute(callPeerOutReqXml, "info", "type");
        Log.e("InviteActivity", "InviteActivity onCreate() mCallerSip: " + callerSip + ", callerPcName: " + callerPcName + ", meetingType: " + type);

        // An empty caller name falls back to the caller's SIP id.
        if (callerPcName.length() > 0) {
            callerText.setText(callerPcName);
        } else {
            callerText.setText(callerSip);
        }
        //设置提示消息
        if (TextUtils.isEmpty(type) || type.equals("0")) {
            tipsText.setText("邀请您进入多方互动");
        } else if (type.equals("1")) {
            tipsText.setText("邀请您进入视频会议");
        } else if (type.equals("2")) {
            tipsText.setText("邀请您进入家长会");
        }
        startScreenProjection();
        // Message 188 wakes the screen once the ringing has started.
        messageHandler.sendEmptyMessage(188);

        Log.e("InviteActivity", "== callPeerOutReqXml==" + callPeerOutReqXml);

        // 30000 ms = 30 s without an answer sends a timeout ack (code 107) and closes the screen.
        messageHandler.sendEmptyMessageDelayed(183, 30000);
    }

    private void setupWindowFlags() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The wake lock only switches the screen on at acquire time through ACQUIRE_CAUSES_WAKEUP.
     * Keeping it on is left to FLAG_KEEP_SCREEN_ON from setupWindowFlags.
     */
    private void acquireScreenWake() {
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
        wakeLock.acquire();
        wakeLock.release();
    }

    private void startScreenProjection() {
        AlarmPlayer.getInstance(getApplication()).start();
    }

    private void stopScreenProjection() {
        AlarmPlayer.getInstance(getApplication()).stop();
    }

    @Override
    public void onBackPressed() {
        stopScreenProjection();
        sendCallResult(refusedCode);
    }

    /**
     * Builds the result ack for the caller and finishes this screen. Callers stop the ringing
     * first.
     */
    private void sendCallResult(int error) {
        String errDesc = "unknow";
        if (error == refusedCode) {
            errDesc = "Refused";
        } else if (error == timeoutCode) {
            errDesc = "Timeout";
        }
        // sipAccount goes into peerhi_sip so the caller can tell which callee answered.
        String callPeerOutTimeOutAck = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Elnorio><Result method=\"meeting_hi2pc_callpeerout_ack\"><ResultInfo resultCode=\"" + error + "\" errorMessage=\"" + errDesc + "\">0</ResultInfo><ResultData><info peerhi_sip=\"" + sipAccount + "\"/></ResultData></Result></Labwe>";
        Log.e("InviteActivity", "processCallPeerOutReq: callPeerOutTimeOutAck==" + callPeerOutTimeOutAck);
        sipClient.sendExchangeInfo(callerSip, callPeerOutTimeOutAck);
        finish();
    }

    /**
     * 获取本地IP地址
     */
    private String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();

                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.endCall:
                stopScreenProjection();
                sendCallResult(refusedCode);
                break;
            case R.id.acceptCall:
                checkPermissionsAndAccept();
                break;
        }
    }

    /**
     * 1009 matches the request in checkPermissionsAndAccept; grantResults[0] is the CAMERA entry,
     * the first one requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode , @NonNull String[] permissions ,@NonNull int[] grantResults) {
        switch (requestCode) {
            case 1009:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMeetingActivity();
                } else {
                    Toast.makeText(this, "无摄像头权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode , permissions , grantResults);
    }

    /**
     * Both camera and microphone must be granted before joining; otherwise the flow continues in
     * onRequestPermissionsResult.
     */
    private void checkPermissionsAndAccept() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startMeetingActivity();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1009);
        }
    }

    private void startMeetingActivity() {
        // Blocks a second tap from starting the meeting screen twice.
        acceptButton.setClickable(false);
        Intent intent = new Intent(getBaseContext(), MultiMeetingActivity.class);
        intent.putExtra("callPeerOutReqXml", callPeerOutReqXml);
        intent.putExtra("sipAccount", sipAccount);
        // NEW_TASK is required because the start goes through the application context, not this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);

        stopScreenProjection();

        // No ack is sent on accept; the meeting screen receives the invite XML and takes over from
        // here.
        finish();
    }

    /**
     * 188 wakes the screen; 183 is the unanswered-invite timeout.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 188:
                    acquireScreenWake();
                    sendEmptyMessageDelayed(189, 100);
                    break;
                case 183:
                    stopScreenProjection();
                    sendCallResult(timeoutCode);
                    break;
            }
        }
    };

    @Override
    public void onMessage(String jniMessage) {
        Log.e("InviteActivity", "setJniMsg: result==" + jniMessage);
        final String callType = SipXmlUtils.parseAttribute(jniMessage, "Service", "function");
        Log.e("InviteActivity", "setJniMsg: function==" + callType);
        if (callType.equals("meeting_pc2hi_hangup_req")) {
            stopScreenProjection();
            sendCallResult(refusedCode);
        }
    }
}
