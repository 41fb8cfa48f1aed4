/*
 * Holds one private message string, with no constructor or accessors.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class MsgInfo {

    private String msg;
}
