/*
 * Pairs an MqttInfo and a Lubonode as one configuration object, set together by the constructor or
 * one at a time through setters.
 */
package com.elnorio.mengmutong.bean;

public class ServerConfigureItems {


    /**
     * mqtt : {"ip", "port"}
     * lubonode : {"pro", "test", "local", "alpha"}
     */

    private MqttInfo mqtt;
    /**
     * The sample comment lists the keys each nested object carries; this class holds only the two
     * references.
     */
    private Lubonode lubonode;

    public ServerConfigureItems(MqttInfo mqtt, Lubonode lubonode) {
        this.mqtt = mqtt;
        this.lubonode = lubonode;
    }

    public MqttInfo getMqtt() {
        return mqtt;
    }

    public void setMqtt(MqttInfo mqtt) {
        this.mqtt = mqtt;
    }

    public Lubonode getLubonode() {
        return lubonode;
    }

    public void setLubonode(Lubonode lubonode) {
        this.lubonode = lubonode;
    }
}
