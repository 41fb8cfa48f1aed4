/*
 * Holds a sourceId given at construction and a public path field left null until assigned
 * directly.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class Banner implements Serializable{
    public int sourceId;
    public String path;

    public Banner(int sourceId) {
        this.sourceId = sourceId;
    }
}
