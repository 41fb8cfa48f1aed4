/*
 * Pairs a type string with a File to send; neither can change after construction.
 */
package com.elnorio.mengmutong.bean;

import java.io.File;

public class SubmitFileInfo {
    private String type;
    private File file;

    public SubmitFileInfo(String type, File file) {
        this.type = type;
        this.file = file;
    }

    /**
     * Passed through as given; nothing here checks it against the file.
     */
    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
