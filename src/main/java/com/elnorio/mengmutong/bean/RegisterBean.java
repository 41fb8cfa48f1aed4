/*
 * Sign-up data set field by field through setters; it has no getters and implements Serializable.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {
    private String mobile;
    private String password;
    /**
     * Held as a string, so leading zeros are kept.
     */
    private String code;
    /**
     * Set separately from the mobile number; nothing here joins the two.
     */
    private String area_code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }
}
