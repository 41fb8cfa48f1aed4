/*
 * run connects with a fresh client id, registers this object as the callback, then subscribes to
 * the wildcard topic at QoS 1; it blocks, so it belongs on its own thread. Paho calls
 * messageArrived for each message, and the JSON payload becomes Handler messages handled on the
 * handler's looper. With a clean session a reconnect loses the subscription, so connectComplete
 * subscribes again after an automatic reconnect. disconnect closes the client but leaves the field
 * set.
 */
package com.elnorio.mengmutong.mqtt;

import android.os.Handler;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * Subscribes on its own thread and posts what arrives: a JSON message with "liveid" (and
 * "sourcetype") as 186 in arg1/arg2; one with "courseid" as 187, courseid in obj, "chapterid" and
 * "status" in arg1/arg2. The code names neither topic nor payload: both are assumed here.
 */
public class MqttSubscriber implements Runnable, MqttCallbackExtended {
    private static final String TAG = "MqttSubscriber";
    /**
     * The trailing # wildcard matches this prefix itself and every topic level below it.
     */
    private static final String TOPIC = "GID_Device_MQTT/phone/android/#";
    private final String serverUri;
    private final Handler handler;
    private MqttClient client;

    public MqttSubscriber(String host, int port, Handler handler) {
        serverUri = "tcp://" + host + ":" + port;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            client = new MqttClient(serverUri, MqttClient.generateClientId(), new MemoryPersistence());
            // The callback is registered before connect, so connectComplete and messageArrived
            // cannot fire before it is in place.
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            client.connect(options);
            client.subscribe(TOPIC, 1);
        } catch (MqttException e) {
            Log.e(TAG, "run " + serverUri + ": " + e);
        }
    }

    public void disconnect() {
        try {
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            }
        } catch (MqttException e) {
            Log.e(TAG, "disconnect: " + e);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            // The payload is decoded with the platform default charset; a payload that is not JSON
            // throws and is only logged.
            JSONObject json = new JSONObject(new String(message.getPayload()));
            // liveid is tested first, so a message that carries both liveid and courseid goes out
            // only as 186.
            if (json.has("liveid")) {
                // optInt gives 0 when a key is absent or not a number, so a missing sourcetype
                // arrives as arg2 = 0.
                handler.obtainMessage(186, json.optInt("liveid"), json.optInt("sourcetype")).sendToTarget();
            } else if (json.has("courseid")) {
                // courseid goes into obj as a boxed Integer because arg1 and arg2 are already
                // taken; receivers must cast obj to Integer.
                handler.obtainMessage(187, json.optInt("chapterid"), json.optInt("status"), json.optInt("courseid")).sendToTarget();
            }
        } catch (Exception e) {
            Log.e(TAG, "messageArrived: " + e);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The first connection needs no subscribe here, because run subscribes right after connect
        // returns.
        if (reconnect) {
            try {
                client.subscribe(TOPIC, 1);
            } catch (MqttException e) {
                Log.e(TAG, "connectComplete " + serverURI + ": " + e);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e(TAG, "connectionLost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
