// Stand-in for Cling's MediaInfo: the renderer's answer to GetMediaInfo.
package org.fourthline.cling.support.model;

public class MediaInfo {
    private final String currentURI;

    public MediaInfo(String currentURI) {
        this.currentURI = currentURI;
    }

    public String getCurrentURI() {
        return currentURI;
    }
}
