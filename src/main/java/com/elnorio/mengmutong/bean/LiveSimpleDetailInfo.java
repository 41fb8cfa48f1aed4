/*
 * Read-only name and live_url Strings plus a nested LiveSimpleDetailShare, which reads null when
 * unset.
 */
package com.elnorio.mengmutong.bean;

public class LiveSimpleDetailInfo {
    private String name;
    private String live_url;
    private LiveSimpleDetailShare share;

    public String getName() {
        return name;
    }

    public String getLive_url() {
        return live_url;
    }

    public LiveSimpleDetailShare getShare() {
        return share;
    }
}
