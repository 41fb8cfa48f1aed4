/*
 * Serializable class with no fields or methods of its own.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class LiveCommentAdd implements Serializable {
}
