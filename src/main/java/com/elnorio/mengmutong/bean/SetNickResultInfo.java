/*
 * Inherits every field from BaseResult and adds none.
 */
package com.elnorio.mengmutong.bean;

public class SetNickResultInfo extends BaseResult {
}
