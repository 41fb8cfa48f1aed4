/*
 * Response holding only the inherited errorCode and errorMessage.
 */
package com.elnorio.mengmutong.bean;

public class ExitLoginResultInfo extends BaseResult {
}
