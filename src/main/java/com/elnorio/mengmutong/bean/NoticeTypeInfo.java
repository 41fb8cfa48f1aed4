/*
 * Carries one notice_type string, readable but settable only by reflection.
 */
package com.elnorio.mengmutong.bean;

public class NoticeTypeInfo {
    private String notice_type;

    public String getNotice_type() {
        return notice_type;
    }
}
