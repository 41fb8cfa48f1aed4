/*
 * Pairs a sip_uid string with a type_name string, both set at construction and changeable through
 * setters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class HisiMsgInfo implements Serializable {
    private String sip_uid;
    private String type_name;

    /**
     * Both parameters are strings, so passing them in reverse order compiles without error.
     */
    public HisiMsgInfo(String sip_uid, String type_name) {
        this.sip_uid = sip_uid;
        this.type_name = type_name;
    }

    public String getSip_uid() {
        return sip_uid;
    }

    public void setSip_uid(String sip_uid) {
        this.sip_uid = sip_uid;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
