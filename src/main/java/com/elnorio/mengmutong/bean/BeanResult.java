/*
 * Plain response with only the inherited errorCode and errorMessage fields.
 */
package com.elnorio.mengmutong.bean;

public class BeanResult extends BaseResult {
}
