/*
 * configure builds a tcp URI from host and port and stores the will, but only connect uses them.
 * Each connect makes a fresh Paho client with in-memory persistence, a clean session, automatic
 * reconnect and the stored will at QoS 1. sendMessage publishes only while that client is
 * connected and reports the result as a boolean. disconnect closes the client and drops it, so a
 * later connect starts over.
 */
package com.elnorio.mengmutong.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One MQTT connection to the broker from the server config; the broker publishes the will message
 * when the connection drops, and a clean disconnect, which discards the will, publishes it first.
 */
public class MqttManager {
    private static final String TAG = "MqttManager";
    private String serverUri;
    private String willTopic;
    private String willMessage;
    private MqttClient client;

    public MqttManager(String ip, int port, String willTopic, String willMessage) {
        configure(ip, port, willTopic, willMessage);
    }

    /**
     * Only stores the values; an open connection keeps its old broker and will until connect runs
     * again.
     */
    public void configure(String ip, int port, String willTopic, String willMessage) {
        serverUri = "tcp://" + ip + ":" + port;
        this.willTopic = willTopic;
        this.willMessage = willMessage;
    }

    public void start() {
        connect();
    }

    public void connect() {
        try {
            // Each connect generates a new random client id, so the broker sees a new client every
            // time; with a clean session no subscriptions or queued messages carry over.
            client = new MqttClient(serverUri, MqttClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            // willMessage must not be null here: getBytes would throw a NullPointerException that
            // the MqttException catch does not handle. The bytes use the platform default charset.
            options.setWill(willTopic, willMessage.getBytes(), 1, false);
            client.connect(options);
        } catch (MqttException e) {
            Log.e(TAG, "connect " + serverUri + ": " + e);
        }
    }

    public boolean sendMessage(String topic, String message) {
        // While automatic reconnect is still in progress the client reports that it is not
        // connected, so a message sent then is dropped and the method returns false.
        if (client == null || !client.isConnected()) {
            return false;
        }
        try {
            client.publish(topic, message.getBytes(), 1, false);
            return true;
        } catch (MqttException e) {
            Log.e(TAG, "sendMessage: " + e);
            return false;
        }
    }

    public void disconnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                try {
                    client.publish(willTopic, willMessage.getBytes(), 1, false);
                } catch (MqttException e) {
                    Log.e(TAG, "disconnect publish: " + e);
                }
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            Log.e(TAG, "disconnect: " + e);
        }
        // Cleared even when closing fails, so sendMessage returns false until connect runs again.
        client = null;
    }
}
