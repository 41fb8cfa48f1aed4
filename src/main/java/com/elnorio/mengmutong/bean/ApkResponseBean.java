/*
 * Read-only holder of four Strings: version, download, filename and description. Nothing in the
 * class sets them, so each reads null until it is filled from outside.
 */
package com.elnorio.mengmutong.bean;

public class ApkResponseBean {
    private String version;
    private String download;
    private String filename;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getDownload() {
        return download;
    }

    public String getFilename() {
        return filename;
    }

    public String getDescription() {
        return description;
    }
}
