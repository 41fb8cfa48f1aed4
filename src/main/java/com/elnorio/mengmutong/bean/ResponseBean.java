/*
 * Serializable record of a domain, a name and an area code, filled in one constructor call and
 * read back through getters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class ResponseBean implements Serializable {
    /**
     * 地址域名
     */
    private String domain;
    private String name;
    private String area_code;

    /**
     * Arguments come in the order area_code, name, domain, the reverse of the field declarations;
     * all three are Strings, so a swapped pair compiles silently.
     */
    public ResponseBean(String area_code, String name, String domain) {
        this.area_code = area_code;
        this.name = name;
        this.domain = domain;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }
}
