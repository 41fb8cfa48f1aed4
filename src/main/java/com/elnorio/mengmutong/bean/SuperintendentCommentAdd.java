/*
 * Carries a frontendid and a content string as one serializable payload, set by the constructor
 * and exposed through getters and setters.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;

public class SuperintendentCommentAdd implements Serializable {
    /**
     * frontendid : 0
     * content :
     */

    private int frontendid;
    /**
     * The sample leaves content blank; no length or null check is made.
     */
    private String content;

    public SuperintendentCommentAdd(int frontendid, String content) {
        this.frontendid = frontendid;
        this.content = content;
    }

    public int getFrontendid() {
        return frontendid;
    }

    public void setFrontendid(int frontendid) {
        this.frontendid = frontendid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
