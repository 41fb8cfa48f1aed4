/*
 * Builds a request body that names a method and a token, with the paging values nested under
 * params.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

public class LeaveListRequest {
    private String method;
    private String token;
    private Params params;

    public LeaveListRequest(String method, String token, int page, int page_size) {
        this.method = method;
        this.token = token;
        // Params is created here, so params is never null after construction; page and page_size
        // are copied as given, with no checks.
        params = new Params();
        params.page = page;
        params.page_size = page_size;
    }

    public static class Params {
        public int page;
        public int page_size;
    }
}
