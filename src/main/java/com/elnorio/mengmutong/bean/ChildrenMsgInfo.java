/*
 * Adds nothing to StudentMsgInfo, so it carries exactly the parent's fields.
 */
package com.elnorio.mengmutong.bean;

public class ChildrenMsgInfo extends StudentMsgInfo {
}
