/*
 * Builds a paged notice-list request, nesting status, page and page_size under params next to
 * method and token.
 */
package com.elnorio.mengmutong.bean;

public class PublicNoticesRequest {
    private String method;
    private String token;
    private Params params;

    public PublicNoticesRequest(String method, int status, int page, int page_size, String token) {
        this.method = method;
        this.token = token;
        // Params is private, so this constructor is the only way to fill it; for example, status
        // 1, page 2 and page_size 20 become a params object holding those three ints.
        this.params = new Params(status, page, page_size);
    }

    /**
     * Static, so it is built without an outer instance and has no link back to it.
     */
    private static class Params {
        private int status;
        private int page;
        private int page_size;

        Params(int status, int page, int page_size) {
            this.status = status;
            this.page = page;
            this.page_size = page_size;
        }
    }
}
