/*
 * Holds the single mobile value given when adding a family member; it has no getter.
 */
package com.elnorio.mengmutong.bean;

public class AddFamilyMemberData {
    private String mobile;

    public AddFamilyMemberData(String mobile) {
        this.mobile = mobile;
    }
}
