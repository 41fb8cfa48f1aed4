// Stand-in for the UMeng share SDK (com.umeng.socialize): what a shared web page, image or video carries.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String url, title, description;
    protected UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
