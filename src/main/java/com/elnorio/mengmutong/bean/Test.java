package com.elnorio.mengmutong.bean;

import java.io.Serializable;

/**
 * Empty serializable type with no fields or methods.
 */
public class Test implements Serializable {
}
