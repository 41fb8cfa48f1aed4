/*
 * Wraps one softcode string at construction; serializable.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class SoftcodeBean implements Serializable {
    private String softcode;

    public SoftcodeBean(String softcode) {
        this.softcode = softcode;
    }
}
