/*
 * Wraps one list of LiveClazzInfo entries.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class LiveListInfo {
    private List<LiveClazzInfo> children;

    public LiveListInfo(List<LiveClazzInfo> children) {
        this.children = children;
    }

    /**
     * Reads and writes the children field despite the different accessor name.
     */
    public List<LiveClazzInfo> getClazzs() {
        return children;
    }

    public void setClazzs(List<LiveClazzInfo> children) {
        this.children = children;
    }

}
