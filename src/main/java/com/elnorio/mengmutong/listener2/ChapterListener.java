package com.elnorio.mengmutong.listener2;

/**
 * Single abstract method, so a lambda can implement it directly.
 */
public interface ChapterListener {
    void onText(String str);
}
