/*
 * Holds two Strings, id then invite, fixed by the constructor.
 */
package com.elnorio.mengmutong.bean;

public class ArgueFamilyInviteDataReq {
    private String id;
    private String invite;

    public ArgueFamilyInviteDataReq(String id, String invite) {
        this.id = id;
        this.invite = invite;
    }
}
