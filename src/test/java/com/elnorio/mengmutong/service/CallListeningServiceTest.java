/*
 * Checks CallListeningService from outside. A boot broadcast must start it, a login must make it
 * publish the parent's info over MQTT, and leaving the app must stop it and put the offline state
 * on the will topic. The tests act as a second MQTT client on the local broker, collecting
 * payloads into lists that idleUntil polls.
 */
package com.elnorio.mengmutong.service;

import static com.elnorio.mengmutong.AppDriver.app;
import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.activity.IndexActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service that keeps the parent online: started after boot and after login, it reports on the MQTT broker, and offline when it stops. */
@RunWith(RobolectricTestRunner.class)
public class CallListeningServiceTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void bootStartsTheService() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(idleUntil(() -> AppDriver.service(CallListeningService.class) != null, 2000));
    }

    /**
     * Connects a separate client with a generated id and in-memory persistence to port 1883. It
     * subscribes before the action, so nothing published in between is missed; callers must
     * disconnect and close it.
     */
    private static MqttClient subscriber(String topic, List<String> messages) throws Exception {
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        broker.subscribe(topic, (t, message) -> messages.add(message.toString()));
        return broker;
    }

    @Test
    public void afterLoginItReportsTheParentOnMqtt() throws Exception {
        // CopyOnWriteArrayList, because the MQTT callback adds from the client's own thread while
        // the test thread reads.
        List<String> infos = new CopyOnWriteArrayList<>();
        MqttClient broker = subscriber("GID_Device_MQTT/phone/android/info", infos);
        try {
            AppDriver.logIn();
            assertTrue("the service the login started publishes who is online", idleUntil(() -> !infos.isEmpty(), 15000));
            // The payload may carry userid 1 as a string or as a number; on failure the assertion
            // message prints the payload itself.
            assertTrue(infos.get(0), infos.get(0).contains("\"userid\":\"1\"") || infos.get(0).contains("\"userid\":1"));
        } finally {
            broker.disconnect();
            broker.close();
        }
    }

    @Test
    public void exitingTheAppReportsTheParentOffline() throws Exception {
        List<String> infos = new CopyOnWriteArrayList<>();
        List<String> states = new CopyOnWriteArrayList<>();
        MqttClient broker = subscriber("GID_Device_MQTT/phone/android/info", infos);
        broker.subscribe("GID_Device_MQTT/phone/android/will", (t, message) -> states.add(message.toString()));
        try {
            IndexActivity index = AppDriver.logIn();
            assertTrue("connected", idleUntil(() -> !infos.isEmpty(), 15000));
            // Two back presses on the index screen are what exits the app in this test.
            index.onBackPressed();
            index.onBackPressed();
            assertTrue("the app stops the service", idleUntil(() -> AppDriver.service(CallListeningService.class) == null, 5000));
            assertTrue("the offline state on the will topic",
                    idleUntil(() -> states.stream().anyMatch(m -> m.contains("\"online\":\"0\"")), 5000));
        } finally {
            broker.disconnect();
            broker.close();
        }
    }
}
