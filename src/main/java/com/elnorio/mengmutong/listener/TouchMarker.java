/*
 * Declares an empty interface, so implementing it only tags a class with this type.
 */
package com.elnorio.mengmutong.listener;

public interface TouchMarker {
}
