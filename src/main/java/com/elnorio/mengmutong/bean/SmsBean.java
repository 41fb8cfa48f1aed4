/*
 * Packs a mobile number and a type string into one serializable object; both are fixed at
 * construction, as the class has no accessors.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class SmsBean implements Serializable {

    /**
     * mobile : 手机号
     * type : register
     */

    private String mobile;
    private String type;

    public SmsBean(String mobile, String type) {
        this.mobile = mobile;
        this.type = type;
    }
}
