/*
 * Wraps a list of BindChildMsgInfo children; the constructor and setter store the given list
 * itself, and the getter hands that same list back.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class ChildListChildrenInfo {
    private List<BindChildMsgInfo> children;

    public ChildListChildrenInfo(List<BindChildMsgInfo> children) {
        this.children = children;
    }

    public List<BindChildMsgInfo> getChildren() {
        return children;
    }

    public void setChildren(List<BindChildMsgInfo> children) {
        this.children = children;
    }
}
