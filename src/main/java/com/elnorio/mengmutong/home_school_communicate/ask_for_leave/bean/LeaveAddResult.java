/*
 * A reply type with no fields, so any reply content maps to an empty object.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveAddResult {
}
