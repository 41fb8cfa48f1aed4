package com.elnorio.mengmutong.listener;

public interface TextChangeListener {
    void onString(String name);
    /**
     * Boxed Boolean, so null can arrive; unboxing null throws NullPointerException.
     */
    void onBoolean(Boolean isChecked);
}
