/*
 * Holds five string values set one at a time through setters, since only the implicit no-argument
 * constructor exists, and toString renders all of them.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    private String acct;
    private String pwd;
    private String acct_type;
    private String appid;
    /**
     * Every field, including area_code, stays null until its setter is called.
     */
    private String area_code;

    public void setAcct(String acct) {
        this.acct = acct;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setAcct_type(String acct_type) {
        this.acct_type = acct_type;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAcct() {
        return acct;
    }

    public String getPwd() {
        return pwd;
    }

    public String getAcct_type() {
        return acct_type;
    }

    public String getAppid() {
        return appid;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    /**
     * Writes the fields in declaration order, each value wrapped in single quotes; a null field
     * prints as the word null inside the quotes.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "acct='" + acct + '\'' +
                ", pwd='" + pwd + '\'' +
                ", acct_type='" + acct_type + '\'' +
                ", appid='" + appid + '\'' +
                ", area_code='" + area_code + '\'' +
                '}';
    }
}
