/*
 * Bundles a method, token and content with a nested Source that the constructor builds from a
 * text, a path and a file list.
 */
package com.elnorio.mengmutong.bean;

import java.util.ArrayList;

public class NewDynamicInfo {
    private String method;
    private String token;
    private String content;
    private Source source;

    public NewDynamicInfo(String method, String token, String content, String text, String path, ArrayList<String> files) {
        this.method = method;
        this.token = token;
        this.content = content;
        source = new Source(text, path, files);
    }

    /**
     * As a non-static inner class, Source can only be created through an enclosing NewDynamicInfo
     * instance.
     */
    public class Source {
        // Field names double as the serialized keys
        String t;
        String p;
        ArrayList<String> f;

        public Source(String text, String path, ArrayList<String> files) {
            this.t = text;
            this.p = path;
            this.f = files;
        }
    }
}
