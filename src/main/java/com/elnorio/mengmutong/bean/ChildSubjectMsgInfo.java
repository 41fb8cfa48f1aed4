/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.elnorio.mengmutong.bean;

public class ChildSubjectMsgInfo {
}
