/*
 * Holds one String id, fixed at construction, without a getter.
 */
package com.elnorio.mengmutong.bean;

public class IdRequest {
    private String id;

    public IdRequest(String id) {
        this.id = id;
    }
}
