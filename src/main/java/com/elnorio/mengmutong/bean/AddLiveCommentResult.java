/*
 * Wraps one LiveCommentAdd as its result field; the constructor and setter store the given
 * reference as is, null included, and the getter returns it unchanged.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class AddLiveCommentResult implements Serializable {
    private LiveCommentAdd result;

    public AddLiveCommentResult(LiveCommentAdd result) {
        this.result = result;
    }

    public LiveCommentAdd getResult() {
        return result;
    }

    public void setResult(LiveCommentAdd result) {
        this.result = result;
    }
}
