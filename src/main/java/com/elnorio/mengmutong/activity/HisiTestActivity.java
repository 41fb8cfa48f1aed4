/*
 * Registers itself as the static PlayerNative callback so native replies reach onMessage, and on
 * destroy clears that registration only if it still holds this instance. Each button builds an XML
 * body with SipXmlUtils from track id 1, the name "test" and targetUri, differing only in the
 * command string, and sends it through the SipControl singleton.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.listener.DataCallbackListener;
import com.elnorio.mengmutong.util.SipXmlUtils;

/**
 * Test screen: two buttons send start and stop live XML over SIP to serverUri. Replies arrive via
 * onMessage.
 */
public class HisiTestActivity extends BaseActivity implements View.OnClickListener,DataCallbackListener {

    Button startButton, stopButton;
    EditText inputEdit;

    private SipControl sipClient;

    String targetUri = "sip:VS_SIPLIVE_GW_192.168.7.22202@test.com";
    /**
     * serverUri is the destination of every send and also goes into selfInfo; targetUri goes only
     * into the XML body.
     */
    String serverUri = "sip:VS_SIPLIVE_GW_192.168.7.222@test.com\n";//此处最后面加了个\n
    MySelfMsgInfo selfInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hisi_test_activity);
        // Registered before any send, so the first native reply already reaches onMessage; the
        // field is static, so it holds one listener at a time.
        PlayerNative.callback = this;

        inputEdit = (EditText) findViewById(R.id.et);
        startButton = (Button) findViewById(R.id.start_btn);
        stopButton = (Button) findViewById(R.id.stop_btn);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        initSelfInfo();
        initSipClient();
    }

    private void initSelfInfo() {
        selfInfo = new MySelfMsgInfo(10, "", "", "",
                "test.com", "192.168.7.222", "8060", serverUri, 10, 2);
    }

    private void initSipClient() {
        sipClient = SipControl.getInstance();
    }

    private void sendStartLive() {
        int trackId = 1;
        String startxml = SipXmlUtils.createStartLiveXml(trackId, "test", targetUri, "lubo_live_start");

        sipClient.sendExchangeInfo(serverUri, startxml);
    }

    private void sendStopLive() {
        int trackId = 1;
        // Stop uses the same builder with the same track id, name and target, so the two messages
        // differ only in the command string.
        String stopxml = SipXmlUtils.createStartLiveXml(trackId, "test", targetUri, "lubo_live_stop");
        sipClient.sendExchangeInfo(serverUri, stopxml);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_btn:
                sendStartLive();
                break;
            case R.id.stop_btn:
                sendStopLive();
                break;
        }
    }

    @Override
    public void onMessage(String result) {
        Log.e("createStartLiveXml","setJniMsg: result="+result);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so another screen that has since set its own
        // callback keeps it.
        if (PlayerNative.callback == this) {
            PlayerNative.callback = null;
        }
        super.onDestroy();
    }


}
