/*
 * Holds an address and a port as strings, both fixed after construction because no setters exist.
 */
package com.elnorio.mengmutong.bean;

public class MqttInfo {
    private String mqtt_ip;
    private String mqtt_port;

    public MqttInfo(String mqtt_ip, String mqtt_port) {
        this.mqtt_ip = mqtt_ip;
        this.mqtt_port = mqtt_port;
    }

    public String getMqtt_ip() {
        return mqtt_ip;
    }

    public String getMqtt_port() {
        return mqtt_port;
    }
}
