/*
 * Serializable pair of Strings, domain then area_code, set only by the constructor and exposing no
 * getters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AreaParams implements Serializable {
    private String domain;
    private String area_code;

    public AreaParams(String domain, String area_code) {
        this.domain = domain;
        this.area_code = area_code;
    }
}
