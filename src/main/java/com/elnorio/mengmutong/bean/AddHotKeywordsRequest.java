/*
 * Holds one keywords string, set only in the constructor, as a serializable request value.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AddHotKeywordsRequest implements Serializable {
    private String keywords;

    public AddHotKeywordsRequest(String keywords) {
        this.keywords = keywords;
    }
}
