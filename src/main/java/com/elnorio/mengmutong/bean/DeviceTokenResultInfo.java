/*
 * Response with only the inherited errorCode and errorMessage.
 */
package com.elnorio.mengmutong.bean;

public class DeviceTokenResultInfo extends BaseResult {
}
