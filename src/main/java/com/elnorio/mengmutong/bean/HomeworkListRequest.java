/*
 * Five ints fixed at construction. Since every argument is an int, a swapped order such as page
 * and page_size still compiles.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkListRequest {
    private int id;
    private int is_check;
    private int target_id;
    private int page;
    private int page_size;

    public HomeworkListRequest(int id, int is_check, int target_id, int page, int page_size) {
        this.id = id;
        this.is_check = is_check;
        this.target_id = target_id;
        this.page = page;
        this.page_size = page_size;
    }
}
