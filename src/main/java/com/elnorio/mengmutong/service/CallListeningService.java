/*
 * Runs a background loop that fetches the user profile and server settings, then sets up SIP
 * registration and an MQTT connection from them and reports device info over MQTT. Network results
 * reach mHandler on the main thread, where they only store fields and raise change flags. A worker
 * thread polls these flags every 500 ms and performs the SIP init and MQTT setup. SIP requests
 * arrive through PlayerNative's static callback: a peer-out request wakes the screen and opens a
 * call screen, and a hangup request stops the alarm.
 */
package com.elnorio.mengmutong.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.listener.SipRequestCallback;
import com.elnorio.mengmutong.bean.Lubonode;
import com.elnorio.mengmutong.bean.MqttInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.bean.ServerConfigureInfo;
import com.elnorio.mengmutong.bean.ServerConfigureItems;
import com.elnorio.mengmutong.mqtt.MqttManager;
import com.elnorio.mengmutong.util.NotificationHelper;
import com.elnorio.mengmutong.util.SipXmlUtils;
import com.elnorio.mengmutong.multiInteract.InviteActivity;
import com.elnorio.mengmutong.multiInteract.MultiMeetingActivity;
import com.elnorio.mengmutong.multiInteract.AlarmPlayer;
import com.elnorio.mengmutong.net.ApiService;

public class CallListeningService extends Service implements SipRequestCallback {

    /**
     * Both flags are set by mHandler's success cases and never cleared. The main loop does no SIP
     * or MQTT work until both are true.
     */
    private boolean mGotUserInfo = false;
    private boolean mGotServerConfig = false;

    /**
     * Set when fetched settings differ from the stored ones, or when a re-register is requested.
     * The main loop consumes each flag by re-initialising SIP or MQTT and then clearing it.
     */
    private boolean mSipConfigChanged = false;
    private boolean mMqttConfigChanged = false;

    /**
     * This value and mUserId are placeholders until the main loop reads the uuid from MengMuApp
     * and a user-info response sets the uid.
     */
    private String mDeviceUuid = "12345678";
    private int mUserId = 1;
    private String mUserType = "2";
    private SipControl mSipControl = null;
    private String mSipIp = "";
    private String mSipPort = "";
    private String mSipDomain = "";
    /**
     * Replaced by the account string that SipControl.init returns. That string is then sent in
     * user info and passed to the call screens.
     */
    private String mSipAccount = "sip:Phone_mengmutong@sip.example";

    private MqttManager mMqttManager = null;
    private String mMqttIp = "";
    private int mMqttPort = 0;
    private String mMqttInfoTopic = "GID_Device_MQTT/phone/android/info";
    private String mMqttWillTopic = "GID_Device_MQTT/phone/android/will";
    private String mMqttStateTopic = "GID_Device_MQTT/phone/android/state";
    /**
     * Built in the main loop just before initMqttManager, with online set to "0", and passed to
     * MqttManager together with the will topic.
     */
    private String mMqttStateMessage = "";

    private Thread mMainThread = null;
    /**
     * Loop guard for the worker thread. onDestroy clears it before interrupting the thread.
     */
    private boolean mRunning = false;
    /** Disabled by wakeUpScreen for an incoming call, enabled again when the call hangs up or the service ends. */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * Set when a peer-out request arrives and passed to InviteActivity as callinTime.
     */
    private long mCallinTime = 0; // 呼入时间
    private int mRetryLimit = 8;
    private int mTimeoutMs = 30 * 1000;
    private int mSpareValue = 107;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the service,
     * which for a Service is the main thread. ApiService results and posted runnables therefore
     * run there.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressLint("LongLogTag")
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Code 4 or 177 stores data and raises flags. Codes 5 and 178 only log, so the main
            // loop simply tries again on its next 30-second refresh.
            switch (msg.what) {
                case 4: // 获取用户信息成功
                    Log.e("sss", "handleMessage: get user info ok ");
                    MySelfResultInfo usInfo = (MySelfResultInfo) msg.obj;
                    // A response with error code 10003 is ignored, leaving mGotUserInfo false so
                    // SIP and MQTT stay unset.
                    if (usInfo != null && usInfo.getErrorCode() != 10003) {
                        MySelfMsgInfo result = usInfo.getResult();
                        if (result != null) {
                            MengMuApp.getInstance().setMySelfInfo(result);
                            mUserId = result.getUid();
                            Log.e("sss", "handleMessage: mUserId==" + mUserId);
                            mGotUserInfo = true;
                        }
                    }
                    break;

                // Change detection compares against the last stored values. For example, with the
                // initial empty IP and port 0, the first valid response always sets
                // mMqttConfigChanged. Identical later responses change nothing.
                case 177: // 获取服务器配置成功
                    Log.e("sss", "handleMessage: get server configure ok ");
                    ServerConfigureInfo configureInfo = (ServerConfigureInfo) msg.obj;
                    if (configureInfo != null && configureInfo.getResult() != null) {
                        ServerConfigureItems items = configureInfo.getResult();
                        MqttInfo mqtt = items.getMqtt();
                        if (mqtt != null) {
                            String mqttIp = mqtt.getMqtt_ip();
                            String mqttPort = mqtt.getMqtt_port();
                            if (!TextUtils.isEmpty(mqttPort)) {
                                // An empty port string skips the MQTT update entirely, even when
                                // the IP differs.
                                int port = Integer.valueOf(mqttPort);
                                Log.e("sss", "111 handleMessage: mMqttIp:" + mMqttIp + ", mMqttPort:" + mMqttPort + ", mqttIp:" + mqttIp + ", mqttPort:" + port);
                                // Only the address and port in memory are compared. The cache in
                                // MengMuApp is written after they change so it stays in step with
                                // them.
                                if (!TextUtils.equals(mMqttIp, mqttIp) || mMqttPort != port) {
                                    mMqttIp = mqtt.getMqtt_ip();
                                    mMqttPort = Integer.valueOf(mqtt.getMqtt_port());
                                    mMqttConfigChanged = true;
                                    Log.e("sss", "startMainThread: bMqttServerConfigChanged is true ");
                                    //缓存地址和端口
                                    MengMuApp.getInstance().setMqttIp(mMqttIp);
                                    MengMuApp.getInstance().setMqttPort(mMqttPort);
                                }
                            }
                            Log.e("sss", "222 handleMessage: mMqttIp:" + mMqttIp + ", mMqttPort:" + mMqttPort);
                        }
                        Lubonode lubonode = items.getLubonode();
                        if (lubonode != null) {
                            String sipIp = lubonode.getHudong_cpip();
                            String sipPort = lubonode.getHudong_cpport();
                            String sipDomain = lubonode.getNode_domain();
                            Log.e("sss", "111 handleMessage: mSipIP:" + mSipIp + ", mSipPort:" + mSipPort + ", mSipDomain:" + mSipDomain + ", sipIP:" + sipIp + ", sipPort:" + sipPort + ", sipDomain:" + sipDomain);
                            // A change in any one of IP, port or domain triggers a full SIP
                            // re-init on the next loop pass.
                            if (!TextUtils.equals(mSipIp, sipIp) || !TextUtils.equals(mSipPort, sipPort) || !TextUtils.equals(mSipDomain, sipDomain)) {
                                mSipIp = lubonode.getHudong_cpip();
                                mSipPort = lubonode.getHudong_cpport();
                                mSipDomain = lubonode.getNode_domain();
                                mSipConfigChanged = true;
                                Log.e("sss", "startMainThread: bSipServerConfigChanged is true ");
                            }
                            Log.e("sss", "222 handleMessage: mSipIP:" + mSipIp + ", mSipPort:" + mSipPort + ", mSipDomain:" + mSipDomain);
                        }
                        // This is set whenever the result object exists, even if the MQTT or SIP
                        // section was missing and nothing was configured.
                        mGotServerConfig = true;
                    } else {
                        Log.e("sss", "handleMessage: null null");
                    }
                    break;

                case 5: // 获取用户信息失败
                    Log.e("sss", "handleMessage: get user info failed ");
                    break;

                case 178: // 获取服务器配置失败
                    Log.e("sss", "handleMessage: get server configure failed ");
                    break;
                default:
                    break;
            }
        }
    };

    private long mLastInfoSentTime = 0;
    private long mLastConfigTime = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a repeat start after settings have loaded, a missing MqttManager (for example, one
        // cleared earlier) makes the loop rebuild the connection on its next pass.
        if (mGotServerConfig) { // 当前 Service 已经获取/加载了配置，再次运行应该就是重新建立 Mqtt 连接
            // 判断 Mqtt 是否存在，如果不存在就重新初始化 Mqtt
            if (mMqttManager == null) {
                mMqttConfigChanged = true;
            }
        }

        // START_NOT_STICKY is passed in the flags slot. The return value is whatever the base
        // Service implementation yields.
        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("CallListeningService", "onDestroy() send startCallListeningService bc........");
        // Clearing mRunning first lets the loop exit after the interrupt wakes it from sleep,
        // instead of looping again.
        mRunning = false;
        mMainThread.interrupt();

        // service结束前发送一次 device_state = 0
        sendDeviceState(0);

        // Clears the static callback only if it still points at this instance, so a newer
        // registration is left in place.
        if (PlayerNative.sipRequestCB_CallListeningService == this) {
            PlayerNative.sipRequestCB_CallListeningService = null;
        }

        if (mSipControl != null) {
            Log.e("sss", "CallListeningService onDestroy sipControl.unregister begin ");
            mSipControl.unregister();

            Log.e("sss", "CallListeningService onDestroy sipControl.unregister end ");
        }

        if (mMqttManager != null) {
            mMqttManager.disconnect();
            mMqttManager = null;
        }

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mCallReceiver);
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CallListeningService", "onCreate()........");

        // 给PlayerNative注册专用接口,用于接收sip请求中转到Service要处理的事务
        PlayerNative.sipRequestCB_CallListeningService = this;

        // The loop's first pass requests settings at once, because mLastConfigTime starts at 0.
        startMainThread();

        // One receiver covers connectivity changes, system dialog closing and the app's own
        // foreground/background switch action.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.elnorio.mengmutong.switch.front.and.back");
        registerReceiver(mCallReceiver, intentFilter);

    }

    private void refreshNetworkHandlers() {
        // Both requests take mHandler, whose cases 4/5 and 177/178 handle user-info and
        // server-config outcomes.
        ApiService.getInstance().getMySelfInfo(mHandler);
        ApiService.getInstance().getMqttInfo(mHandler);
    }

    private void startMainThread() {
        mRunning = true;

        mMainThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("LongLogTag")
            public void run() {

                // Each pass sleeps 500 ms, so flag changes made on the main thread are picked up
                // within about half a second.
                while (mRunning) {
                    long currentTime = System.currentTimeMillis();

                    // SIP is initialised before MQTT, so sendUserInfo below already carries the
                    // account that init returned.
                    if (mGotServerConfig && mGotUserInfo) {
                        Log.e("sss", "startMainThread: bGotServerConfigInfo is true ");
                        if (mSipConfigChanged) {
                            Log.e("sss", "startMainThread: bSipServerConfigChanged is true ");
                            mDeviceUuid = MengMuApp.getInstance().getDeviceUuid();
                            mSipControl = SipControl.getInstance();
                            // The flag is cleared before init. A re-register requested while init
                            // runs sets it again and is not lost.
                            mSipConfigChanged = false;
                            mSipAccount = mSipControl.init(mSipIp, mSipPort, mSipDomain, "");
                        }
                        if (mMqttConfigChanged) {
                            Log.e("sss", "startMainThread: bMqttServerConfigChanged is true ");
                            mDeviceUuid = MengMuApp.getInstance().getDeviceUuid();
                            mMqttStateMessage = "{\"type\": \"Phone_Android_device_state\", \"data\":{\"uuid\":\"" + mDeviceUuid + "\", \"online\":\"0\"}}";
                            initMqttManager();
                            // On the first pass this message is followed immediately by another
                            // from the 20-second timer below, because mLastInfoSentTime starts at
                            // 0.
                            sendUserInfo();
                            mMqttConfigChanged = false;
                        }
                        // Periodic user info repeats the same payload every 20 s as long as both
                        // settings flags stay true.
                        if (currentTime - mLastInfoSentTime > 20 * 1000) { // 20秒定时发送一次用户信息
                            sendUserInfo();
                            mLastInfoSentTime = System.currentTimeMillis();
                        }
                    }
                    // Settings are refreshed every 30 s whatever their state. This is how changed
                    // server addresses are detected.
                    if (currentTime - mLastConfigTime > 30 * 1000) { // 30秒尝试获取一次服务器的配置
                        refreshNetworkHandlers();
                        mLastConfigTime = System.currentTimeMillis();
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        mMainThread.start();
    }

    @Override
    public void sipRequestCallback(String msgXmlText) {
        Log.e("CallListeningService", "sipRequestCallback: result==" + msgXmlText);
        // The request kind is read from the function attribute of the Service element. An empty
        // value marks a result message, which is handled in the last branch.
        String function = SipXmlUtils.parseAttribute(msgXmlText, "Service", "function");
        Log.e("CallListeningService", "sipRequestCallback: function==" + function);
        // Each peer-out request overwrites the stored XML, type, mode and time. Only the latest
        // call is kept.
        if (function.equals("meeting_pc2hi_callpeerout_req")) {
            mCallinTime = System.currentTimeMillis();
            mPeerOutReqXml = msgXmlText;
            mCallType = SipXmlUtils.parseAttribute(msgXmlText, "info", "type");
            mCallMode = SipXmlUtils.parseAttribute(msgXmlText, "info", "call_mode");
            // A missing call_mode defaults to "0", which opens InviteActivity.
            if (TextUtils.isEmpty(mCallMode)) {
                mCallMode = "0";
            }
            Log.e("CallListeningService", " 厂商Build.BRAND: " + android.os.Build.BRAND);
            // The screen wake-up and the activity launch are posted to the main thread, because
            // this callback arrives from the native SIP layer.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    wakeUpScreen();
                    startCallScreen();
                }
            });

        } else if (function.equals("meeting_pc2hi_callout_req")) {
            // 不做处理
        } else if (function.equals("meeting_pc2hi_hangup_req")) {
            // A hangup request stops the ringing and restores the keyguard but does not close any
            // call screen.
            hangUpMeeting();
        } else if (TextUtils.isEmpty(function)) {
            // For result messages the method attribute of Result is checked. Only an
            // Apply-join-Ack with resCode "0" broadcasts the apply-reject action.
            String result = SipXmlUtils.parseAttribute(msgXmlText, "Result", "method");
            if (result.equals("Apply-join-Ack")) { // 判断是否是申请入会反馈消息
                String res = SipXmlUtils.parseAttribute(msgXmlText, "info", "resCode");
                Log.e("CallListeningService", "sipRequestCallback: resCode = " + res);
                if (res.equals("0")) {
                    sendBroadcast(new Intent("com.elnorio.meeting.apply.reject"));
                }
            }
        }
    }

    @Override
    public void sendMessage(String msg) {
        Log.e("CallListeningService", "sendMessage: " + msg);
        if (!TextUtils.isEmpty(msg)) {
            // Expects "name:code". For example, "init:300" and "SipRegister:401" trigger a
            // re-register, while "SipRegister:300" and "init:200" do not.
            String[] values = msg.split(":");
            if (values.length >= 2) {
                String funcName = values[0];
                int result = Integer.valueOf(values[1]);
                if (funcName.equals("init")) {
                    // init re-registers at 300 and above, while SipRegister only re-registers at
                    // 400 and above.
                    if (result >= 300) {
                        reregisterSip(msg);
                    }
                } else if (funcName.equals("SipRegister")) {
                    if (result >= 400) {
                        reregisterSip(msg);
                    }
                }
            }
        }
    }

    private void reregisterSip(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens before the first SIP init. Otherwise the unregister runs and the
                // raised flag makes the main loop call init again.
                if (mSipControl != null) {
                    mSipControl.unregister();
                    Log.e("CallListeningService", "sendMessage run: " + msg);
                    mSipConfigChanged = true;
                }
            }
        });
    }

    private void startCallScreen() {
        Intent launchCallIntent = null;
        // Any call_mode other than "0" opens the multi-party meeting screen.
        if (mCallMode.equals("0")) {
            launchCallIntent = buildInviteIntent(mPeerOutReqXml);
        } else {
            launchCallIntent = buildMultiMeetingIntent(mPeerOutReqXml);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of an
        // earlier matching pending intent instead of creating a new one.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, launchCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private Intent buildMultiMeetingIntent(String callPeerOutReqXml) {
        Intent intent = new Intent(getBaseContext(), MultiMeetingActivity.class);
        intent.putExtra("callPeerOutReqXml", callPeerOutReqXml);
        intent.putExtra("sipAccount", mSipAccount);
        // Unlike buildInviteIntent, this passes no call-in time or call type.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @SuppressWarnings({"deprecation", "unused"})
    private void wakeUpScreen() {
        // 解锁
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // A single KeyguardLock is created on the first call and reused. That lets hangUpMeeting
        // and onDestroy re-enable the same lock.
        if (mKeyguardLock == null) {
            mKeyguardLock = km.newKeyguardLock("unLock");
        }
        mKeyguardLock.disableKeyguard();

        // 获取电源管理器对象
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so the lock is released
        // straight away and not held.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "bright");
        // 点亮屏幕
        wl.acquire();
        // 释放
        wl.release();
    }

    private BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("CallListeningService", "onReceive: action = " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                // When a usable network appears, settings are refetched and SIP re-registered,
                // unless a SIP re-init is already pending.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                            refreshNetworkHandlers();
                            if (!mSipConfigChanged) {
                                reregisterSip(action);
                            }
                        }
                    }
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    Log.e("CallListeningService", "onReceive: reason = " + reason);
                    // The homekey and recentapps branches are empty, so this case has no effect
                    // beyond logging the reason.
                    if (reason == null)
                        return;
                    if (reason.equals("homekey")) {
                        // 按下 Home 键
                    } else if (reason.equals("recentapps")) {
                        // 进入多任务模式
                    }
                    break;
                case "com.elnorio.mengmutong.switch.front.and.back":
                    Intent intent2 = intent;
                    String type = intent2.getStringExtra("from");
                    // Only requests from MultiMeetingActivity are handled. The operation and type
                    // extras are then read without null checks.
                    if (type.equals(MultiMeetingActivity.class.getName())) {
                        String operation = intent2.getStringExtra("operation");
                        String meetingType = intent2.getStringExtra("type");
                        if (operation.equals("SHOW_NOTIFICATION")){
                            String content = "多方互动正在进行中";
                            // Type "0" or any unknown type keeps the default multi-party text.
                            // Type "1" selects the video-conference text and "2" the
                            // parent-meeting text.
                            if (meetingType.equals("0")) {
                                content = "多方互动正在进行中";
                            } else if (meetingType.equals("1")) {
                                content = "视频会议正在进行中";
                            } else if (meetingType.equals("2")) {
                                content = "家长会正在进行中";
                            }
                            // Tapping the notification targets MultiMeetingActivity.
                            // HIDE_NOTIFICATION removes it through the same helper.
                            NotificationHelper.showForegroundNotification(CallListeningService.this,"孟母通",content,MultiMeetingActivity.class);
                        }else if (operation.equals("HIDE_NOTIFICATION")){
                            NotificationHelper.cancelForegroundNotification(CallListeningService.this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private String mPeerOutReqXml = null;
    private String mCallMode = "0"; // call_mode 为 "0" 时打开 InviteActivity，否则打开 MultiMeetingActivity
    /**
     * Read from the type attribute of the request's info element and forwarded to InviteActivity.
     */
    private String mCallType = "0";

    private Intent buildInviteIntent(String callPeerOutReqXml) {
        Intent intent = new Intent(getBaseContext(), InviteActivity.class);
        intent.putExtra("callPeerOutReqXml", callPeerOutReqXml);
        intent.putExtra("sipAccount", mSipAccount);
        // InviteActivity gets the arrival time recorded in sipRequestCallback.
        intent.putExtra("callinTime", mCallinTime);
        intent.putExtra("type", mCallType);

        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public void initMqttManager() {
        Log.e("CallListeningService", "== initMqttManager == mMqttIp:" + mMqttIp + ", mMqttPort:" + mMqttPort);
        // The first call creates and starts the manager. Later calls reuse it by disconnecting,
        // applying the new address and reconnecting.
        if (mMqttManager == null) {
            mMqttManager = new MqttManager(mMqttIp, mMqttPort, mMqttWillTopic, mMqttStateMessage);
            mMqttManager.start();
        } else {
            mMqttManager.disconnect();
            mMqttManager.configure(mMqttIp, mMqttPort, mMqttWillTopic, mMqttStateMessage);
            mMqttManager.connect();
        }
    }

    public void sendMqttMessage(final String topic, final String message) {
        new Thread() {
            @Override
            public void run() {
                Log.e("CallListeningService", "sendMqttMsg send: msg ----> " + message);
                int i = 0;
                // The first pass runs while the manager may still be null, for example before MQTT
                // is set up. Each failed check sleeps 100 ms.
                while (mMqttManager == null || !mMqttManager.sendMessage(topic, message)) {
                    try {
                        // 睡眠100毫秒
                        sleep(100);
                        i++;
                        // The check fails once i reaches 21, so a message gets at most 21 tries
                        // and about 2.1 s of sleep before it is dropped. An interrupt skips the
                        // increment.
                        if (i > 20) { // 最多等待20次，约2秒钟没有发送成功就放弃
                            Log.e("CallListeningService", "sendMqttMsg run: i > 20, initmqttmanager");
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void sendUserInfo() {
        // The JSON is built by string concatenation from the current uuid, user id, user type and
        // SIP account fields.
        String message = "{\"type\": \"Phone_Android\", \"data\":{\"uuid\":\"" + mDeviceUuid + "\", \"userid\":\""
                + mUserId + "\", \"usertype\":\"" + mUserType + "\", \"sip\":\"" + mSipAccount + "\"}}";
        Log.e("sendMqttMsg", "send: message ----> " + message);
        sendMqttMessage(mMqttInfoTopic, message);
    }

    // device_state = 0 代表设备离线，device_state = 1 代表设备在线
    private void sendDeviceState(int deviceState) {
        // Published on the will topic, the same topic MqttManager is configured with. onDestroy
        // sends online "0" here.
        String message = "{\"type\": \"Phone_Android_device_state\", \"data\":{\"uuid\":\"" + mDeviceUuid + "\", \"online\":\""
                + deviceState + "\"}}";
        Log.e("sendMqttMsg", "send: message ----> " + message);
        sendMqttMessage(mMqttWillTopic, message);
    }

    // 挂断会议
    private void hangUpMeeting() {
        // Stops the alarm player and locks the keyguard again; no call screen is closed here.
        AlarmPlayer.getInstance(getApplication()).stop();
        // The lock is null until the first incoming call reaches wakeUpScreen.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

}
