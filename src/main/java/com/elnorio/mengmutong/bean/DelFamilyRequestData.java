/*
 * Holds one member_id String, fixed at construction, with no getter.
 */
package com.elnorio.mengmutong.bean;

public class DelFamilyRequestData {
    private String member_id;

    public DelFamilyRequestData(String member_id) {
        this.member_id = member_id;
    }
}
