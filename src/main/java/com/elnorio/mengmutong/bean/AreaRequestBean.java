/*
 * Groups a method name, an area code and an AreaParams object into one serializable request, each
 * with its own getter and setter.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AreaRequestBean implements Serializable {

    private String method;

    /**
     * areacode is kept as a string, so a code with leading zeros keeps them.
     */
    private String areacode;

    /**
     * params is held by reference; the constructor and setter accept null without checks.
     */
    private AreaParams params;

    public AreaRequestBean(String method, String areacode, AreaParams params) {
        this.method = method;
        this.areacode = areacode;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public AreaParams getParams() {
        return params;
    }

    public void setParams(AreaParams params) {
        this.params = params;
    }


}
