/*
 * Reports a changed name string and a changed checked state as a boxed Boolean, which may be null.
 */
package com.elnorio.mengmutong.listener;

public interface TextChangeListener {
    void onTextChange(String name);
    void onCheckChange(Boolean isChecked);
}
