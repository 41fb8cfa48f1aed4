/*
 * Holds seven string values for one node, two pairs of them named as a server address and port.
 * The constructor sets them all, and plain getters and setters expose them.
 */
package com.elnorio.mengmutong.bean;

public class Lubonode {
    private String node_name;
    private String node_domain;
    private String sipserver_ip;
    private String node_id;
    /**
     * Ports here and in hudong_cpport are Strings kept exactly as given. Nothing checks that they
     * are numeric, so anyone who needs a number must parse them.
     */
    private String sipserver_port;
    private String hudong_cpip;
    private String hudong_cpport;

    /**
     * Every parameter is a String, and node_id sits between sipserver_ip and sipserver_port, so a
     * misplaced argument compiles and lands in the wrong field.
     */
    public Lubonode(String node_name, String node_domain, String sipserver_ip, String node_id, String sipserver_port, String hudong_cpip, String hudong_cpport) {
        this.node_name = node_name;
        this.node_domain = node_domain;
        this.sipserver_ip = sipserver_ip;
        this.node_id = node_id;
        this.sipserver_port = sipserver_port;
        this.hudong_cpip = hudong_cpip;
        this.hudong_cpport = hudong_cpport;
    }

    public String getNode_name() {
        return node_name;
    }

    public void setNode_name(String node_name) {
        this.node_name = node_name;
    }

    public String getNode_domain() {
        return node_domain;
    }

    public void setNode_domain(String node_domain) {
        this.node_domain = node_domain;
    }

    public String getSipserver_ip() {
        return sipserver_ip;
    }

    public void setSipserver_ip(String sipserver_ip) {
        this.sipserver_ip = sipserver_ip;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getSipserver_port() {
        return sipserver_port;
    }

    public void setSipserver_port(String sipserver_port) {
        this.sipserver_port = sipserver_port;
    }

    public String getHudong_cpip() {
        return hudong_cpip;
    }

    public void setHudong_cpip(String hudong_cpip) {
        this.hudong_cpip = hudong_cpip;
    }

    public String getHudong_cpport() {
        return hudong_cpport;
    }

    public void setHudong_cpport(String hudong_cpport) {
        this.hudong_cpport = hudong_cpport;
    }
}
