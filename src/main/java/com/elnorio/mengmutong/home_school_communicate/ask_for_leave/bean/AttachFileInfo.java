/*
 * One leave attachment, described by its path and whether that path is local, plus an id that
 * stays null until setId assigns it.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class AttachFileInfo {
    private String path;
    private boolean isLocal;
    /**
     * The only field that can change after construction; it stays null until setId is called.
     */
    private String id;

    public AttachFileInfo(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }

    public String getPath() {
        return path;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getId() {
        return id;
    }

    /**
     * No format check; any string, null included, is stored as given.
     */
    public void setId(String id) {
        this.id = id;
    }
}
