/*
 * Holds a status code, a method name and a list of ResponseBean entries, all set together by the
 * single constructor and changeable through setters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class AreaBean implements Serializable {

    private int status;

    private String method;

    /**
     * The list is stored and returned by reference, not copied, so changes made through
     * getResponseList show up in this object.
     */
    private List<ResponseBean> response;

    public AreaBean(int status, String method, List<ResponseBean> response) {
        this.status = status;
        this.method = method;
        this.response = response;
    }

    /**
     * The accessor pair for the response field goes by the name ResponseList.
     */
    public List<ResponseBean> getResponseList() {
        return response;
    }

    public void setResponseList(List<ResponseBean> responseList) {
        this.response = responseList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getStatus() {
        return status;
    }

    public String getMethod() {
        return method;
    }

}
