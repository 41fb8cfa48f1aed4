/*
 * Groups four strings, domain, cpip, cpport and cpsip, set together by the constructor and each
 * readable and writable through its own accessor pair.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class CpSipInfo implements Serializable {
    private String domain;
    private String cpip;
    /**
     * cpport is stored as a string, so a caller needing a number must parse it and handle text
     * that is not numeric.
     */
    private String cpport;
    private String cpsip;

    /**
     * All four arguments are strings in the same order as the fields, so swapped arguments still
     * compile.
     */
    public CpSipInfo(String domain, String cpip, String cpport, String cpsip) {
        this.domain = domain;
        this.cpip = cpip;
        this.cpport = cpport;
        this.cpsip = cpsip;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCpip() {
        return cpip;
    }

    public void setCpip(String cpip) {
        this.cpip = cpip;
    }

    public String getCpport() {
        return cpport;
    }

    public void setCpport(String cpport) {
        this.cpport = cpport;
    }

    public String getCpsip() {
        return cpsip;
    }

    public void setCpsip(String cpsip) {
        this.cpsip = cpsip;
    }
}
