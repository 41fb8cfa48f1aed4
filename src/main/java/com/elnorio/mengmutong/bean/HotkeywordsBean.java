/*
 * Read-only holder of one keywords String, null until filled from outside.
 */
package com.elnorio.mengmutong.bean;

public class HotkeywordsBean {
    private String keywords;

    public String getKeywords() {
        return keywords;
    }
}
