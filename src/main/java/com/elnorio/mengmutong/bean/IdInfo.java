/*
 * Holds one int id, fixed at construction, without a getter.
 */
package com.elnorio.mengmutong.bean;

public class IdInfo {
    private int id;

    public IdInfo(int id) {
        this.id = id;
    }
}
