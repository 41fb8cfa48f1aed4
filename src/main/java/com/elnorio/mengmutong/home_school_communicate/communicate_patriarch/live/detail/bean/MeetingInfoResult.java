/*
 * Wraps a single MeetingInfo under result, which is read only through getResult.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean;

public class MeetingInfoResult {
    private MeetingInfo result;

    public MeetingInfo getResult() {
        return result;
    }
}
