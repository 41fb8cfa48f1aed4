/*
 * Holds one code String, fixed at construction, with no getter.
 */
package com.elnorio.mengmutong.bean;

public class DictItemsBean {
    private String code;

    public DictItemsBean(String code) {
        this.code = code;
    }
}
