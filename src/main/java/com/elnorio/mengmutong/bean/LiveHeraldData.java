/*
 * One page of LiveHeraldInfo items. page and total_page are ints that read 0 when unset, and the
 * list reads null when unset.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class LiveHeraldData {
    private int page;
    private int total_page;
    private List<LiveHeraldInfo> list;

    public int getPage() {
        return page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<LiveHeraldInfo> getList() {
        return list;
    }
}
