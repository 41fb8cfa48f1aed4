/*
 * Response carrying only the inherited errorCode and errorMessage, with no result field.
 */
package com.elnorio.mengmutong.bean;

public class BeanAddLiveCommentResult extends BaseResult {
}
