/*
 * Single-method callback that hands one result of type T back.
 */
package com.elnorio.mengmutong.home_school_communicate.callback;

public interface Callback<T> {
	void onResult(T t);
}
